/*
 * Parses two fixed date strings with DateUtils and prints the getTime() value of each result,
 * printing a stack trace if parsing throws.
 */
import com.hg.core.AppException;
import com.hg.core.DateUtils;

public class DateDemo {
    static public void printTimes(String[] args) {
    	    
		try {
		
			System.out.println(
			 DateUtils.parseDate("2006-01-01").getTime()
			);
			
			System.out.println(
					 DateUtils.parseDate("2007-01-01").getTime()
					);
			
		
		} catch (AppException ex) {
		    
		    ex.printStackTrace();
		}
  }
}
