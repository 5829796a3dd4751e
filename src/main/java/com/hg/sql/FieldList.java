package com.hg.sql;

// type of Table.info, which nothing reads or writes yet
public class FieldList {
}
