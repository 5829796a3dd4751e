package com.hg.sql;

// type of TableModel2.info, which nothing reads or writes yet
public class FieldList {
}
