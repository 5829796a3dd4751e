package com.hg.appdb.gui;

import com.hg.core.AppException;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JTable;

/**
 * Prints a JTable scaled to fit the page width, with the header repeated and a page number on
 * every page.
 */
public class TablePrinter implements Printable{
	private JTable table;
	
	/**
	 * Printing starts from the constructor; if the user cancels the dialog nothing is printed.
	 */
	public TablePrinter(JTable table) throws AppException{
		this.table = table;
		
		PrinterJob printJob = PrinterJob.getPrinterJob();
		printJob.setPrintable(this);
		if(printJob.printDialog()){
			try {
				printJob.print();
			} catch (PrinterException e) {
				throw new AppException(e.getMessage());
			}
		}
	}
	
	public int print(Graphics g,PageFormat pf,int pi) throws PrinterException{
		Graphics2D g2 = (Graphics2D)g;
		g2.setColor(Color.black);
		
		int fontHeight = g2.getFontMetrics().getHeight();
		int fontDescent = g2.getFontMetrics().getDescent();
		
		// One font line is kept at the bottom for the page number.
		double pageHeight = pf.getImageableHeight()-fontHeight;//Height of printing area
		double pageWidth = pf.getImageableWidth();//Width of printing area
 
		double tableWidth = table.getColumnModel().getTotalColumnWidth();
		double scale = 1;
		// Only shrinks, never enlarges a narrow table.
		if(tableWidth>=pageWidth){
			//Condition for table width greater than page width. Scale table width that it can print in one page in width. 
			scale = pageWidth/tableWidth;
		}
		
		//Header height on the page
		double headerHeightOnPage = table.getTableHeader().getHeight()*scale;
		double tableWidthOnPage = tableWidth*scale;
 
		// The row height already holds the row margin.
		double oneRowHeight = table.getRowHeight()*scale;
		// Whole rows only; for example 700 usable pixels, 20 header, 20 per row give 34 rows. If a
		// single row doesn't fit this is 0 and the page count divides by zero.
		int numRowsOnAPage = (int)((pageHeight-headerHeightOnPage)/oneRowHeight);
		double pageHeightForTable = oneRowHeight*numRowsOnAPage;
		int totalNumPages = (int)Math.ceil(((double)table.getRowCount())/numRowsOnAPage);
		if(pi>=totalNumPages){
			return Printable.NO_SUCH_PAGE;
		}
 
		//Drawing page number at the bottom
		g2.translate(pf.getImageableX(),pf.getImageableY());
		String pg = "Page: "+(pi+1);
		int stringWidth = (int)pageWidth/2;
		g2.drawString(pg,stringWidth-35,(int)(pageHeight+fontHeight-fontDescent));
		g2.translate(0f,headerHeightOnPage);
 
		// Shifting up by the earlier pages' height moves this page's rows to the top; the clip
		// then keeps only those rows.
		g2.translate(0f,-pi*pageHeightForTable);
		 //If This is the last page then print only the rest of table.
        if(pi+1==totalNumPages){
      	  // Rows left for the last page; for example 100 rows at 34 per page leave 32 on page 3.
      	  int lastRowPrint = table.getRowCount()-(numRowsOnAPage*pi);
      	  g2.setClip(0,(int)(pi*pageHeightForTable),(int)Math.ceil(tableWidthOnPage),(int)Math.ceil(oneRowHeight*lastRowPrint));
        }else{
      	g2.setClip(0,(int)(pi*pageHeightForTable),(int)Math.ceil(tableWidthOnPage),(int)Math.ceil(pageHeightForTable));
        }
 
        g2.scale(scale,scale);
        table.paint(g2);
        // Undo the scale and shift so the header is drawn in page coordinates again.
        g2.scale(1/scale,1/scale);
        g2.translate(0f,pi*pageHeightForTable);
        //Print the header
        g2.translate(0f,-headerHeightOnPage);
        g2.setClip(0,0,(int)Math.ceil(tableWidthOnPage),(int)Math.ceil(headerHeightOnPage));
        g2.scale(scale,scale);
        table.getTableHeader().paint(g2);//paint header at top
		
		return Printable.PAGE_EXISTS;
	}

}
