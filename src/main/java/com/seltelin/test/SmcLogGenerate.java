/*
 * Generates a synthetic XML-style event log file that mixes a short and a long fixed event
 * template in a proportion given on the command line. main first estimates how many of each entry
 * fit into a character budget scaled from MAGIC_NUMBER. It then writes that many entries in random
 * order to a file named after the split, and prints the real size and how far the estimate was
 * from it. Both template builders stamp and advance the shared static counter LogCount, which main
 * resets before writing so the file's events are numbered from 0 in write order.
 */
package com.seltelin.test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Random;

/**
 * Holds only static state; main drives the whole run and the two private builders supply the text
 * of each entry.
 */
public class SmcLogGenerate 
{
    /**
     * Running event number written into every entry by both builders and incremented by each call,
     * so numbers in the file follow write order across small and large entries alike.
     */
    private static int LogCount = 0;

    /**
     * Target log size in characters: main scales it by the second argument to get the budget, and
     * divides the written count by it to report the size percentage.
     */
    private static double MAGIC_NUMBER = 4000000.0;

	/**
	 * 90% of the target, 3,600,000 characters.
	 */
	private static double ROLL_THRESH = MAGIC_NUMBER*.9;
	/**
	 * 75% of the target, 3,000,000 characters.
	 */
	private static double WARN_THRESH = MAGIC_NUMBER*.75;

    /**
     * Opened on the output file inside main, written once per entry and closed after the last one.
     */
    private static FileOutputStream fOut = null;
    
	/**
	 * Expects two numeric arguments: the percent of the budget given to small entries, then the
	 * percent of MAGIC_NUMBER the whole log should fill. Fewer than two arguments throw
	 * ArrayIndexOutOfBoundsException and a non-numeric one throws NumberFormatException; both
	 * happen before the try block, so neither reaches its catch.
	 */
	public static void main(String[] args)
	{
		SmcLogGenerate test = new SmcLogGenerate();
        
        int smallEntryCount = 0;
        int largeEntryCount = 0;
        
        double largeLogTotal = 100;
        
        double smallLogPerc = Double.parseDouble(args[0]);
        double largeLogPerc = Double.parseDouble(args[1]);

        // Character budget for the whole log; for arguments "20 50" it is 0.5 * 4,000,000 =
        // 2,000,000.
        double largeLogRemain = (largeLogPerc/100)*MAGIC_NUMBER;
        // Complement of the small percentage, turned into a fraction below: 0.8 for the example.
        double smallLogRemain = 100 - smallLogPerc;
        
        boolean rollPad = true;
        
        // From here smallLogPerc is a fraction, so "20" becomes 0.2 and the small share of the
        // example budget is 400,000 characters.
        smallLogPerc = smallLogPerc/100;
        smallLogRemain = smallLogRemain/100;
        double smallLogTotal = largeLogTotal/100;
        
        // add small entries first
        int entryNumber = 0;
        int logLengthRemain = 0;
        int logLength = 0;
        String tstring = "";
        int expectEntSize = 0;
        int expectEntSizeS = 0;
        int expectEntSizeL = 0;
        // Estimates how many small entries fit. tstring collects the decimal digits of each event
        // number in turn, so its length tracks the variable EventNumber text, while
        // logLengthRemain adds the fixed 243 per entry. With a 400,000 budget the first pass
        // checks 0 + "0".length() = 1, counts one entry and reaches 243; the second checks 243 +
        // "01".length() = 245, and so on until the sum passes the budget.
        while(true)
        {
        	tstring += entryNumber;
        	entryNumber++;
        	// Stops on the first entry that would overflow; its digits are already in tstring and
        	// entryNumber has moved past it, but it is not counted. With a zero small percentage
        	// the first check is 1 > 0, so no small entries are counted.
        	if(logLengthRemain+tstring.length() > smallLogPerc*largeLogRemain)
        	{
        		break;
        	}
        	smallEntryCount++;
        	// assumed length of one small entry
        	logLengthRemain += 243;
        }

        // calculate the expected size of log
        expectEntSizeS = (logLength+logLengthRemain+tstring.length());
        
        // The small estimate taken above still includes the digits of the uncounted entry.
        // Resetting both accumulators starts the large estimate fresh, while entryNumber carries
        // on, so large entries' digit counts continue from where the small ones stopped.
        tstring = "";
        logLengthRemain = 0;
        
        // next add large entries
        while(true)
        {
        	// Same estimate for large entries at 6768 characters each against the remaining share
        	// of the budget: 2,000,000 * (1 - 0.2) = 1,600,000 in the example, which at about 6772
        	// per entry including four-digit numbers gives 236 entries.
        	tstring += entryNumber;
        	entryNumber++;
        	if(logLengthRemain+tstring.length() > largeLogRemain*(1-smallLogPerc))
        	{
        		break;
        	}
        	largeEntryCount++;
        	// assumed length of one large entry
        	logLengthRemain += 6768;
        }

        // calculate the expected size of log
        expectEntSizeL = (logLengthRemain+tstring.length());

        // total expected size of log
        expectEntSize = expectEntSizeS+ expectEntSizeL;
        
        // The expected total is the two estimates added, each being accumulated fixed lengths plus
        // the length of its digit string.
        System.out.println("Magic Number:\t\t"+MAGIC_NUMBER);
        System.out.println("Small Entries:\t\t"+smallEntryCount+
                            " ("+(int)(smallLogPerc*100)+"%)");
        // The large percentage shown is the complement of the small one, not the second argument;
        // the example prints 20% and 80%.
        System.out.println("Large Entries:\t\t"+largeEntryCount+
                            " ("+(int)(100-smallLogPerc*100)+"%)");
        
        logLengthRemain = 0;
        // This entry's bytes only seed outLog and are replaced before any write, but the call
        // still advances LogCount, which is why the counter is set back to zero next so the first
        // written event is number 0.
        tstring = getLargeEntry();
        LogCount = 0;
        
        byte[] outLog = tstring.getBytes();
        
        try
        {
        	// Name records the split, e.g. generated_20_80_event_log.log for the example, relative
        	// to the working directory.
        	String outFileName = "generated_"+
            				(int)(smallLogPerc*100)+"_"+
            				(int)(100-smallLogPerc*100)+"_event_log.log";
        	
        	File logFile = new File(outFileName);
            // Removes earlier output of the same split before the stream creates the file again.
            logFile.delete();
            
            System.out.println("Creating file\t\t"+logFile.getAbsoluteFile());
            fOut = new FileOutputStream( logFile );
            // Counts bytes written; both templates are plain ASCII, so this matches the character
            // units the estimate uses.
            int writeCount = 0;
            Date d = new Date();
            // Seeding from the current time makes the interleaving of small and large entries
            // differ between runs while the counts stay fixed.
            Random rand = new Random(d.getTime());
            // Each pass flips a coin for which kind to write; if that kind is already used up the
            // pass writes nothing and flips again, so the loop ends only once both counts reach
            // zero. If both start at zero the file is created empty.
            while(largeEntryCount > 0 || smallEntryCount > 0)
            {
            	if(rand.nextBoolean())
            	{
                	if(smallEntryCount > 0)
                	{
                        // A fresh entry is built per write, so each written event gets the next
                        // LogCount value.
                        outLog = getSmallEntry().getBytes();
                    	fOut.write(outLog);
                    	writeCount += outLog.length;
                    	smallEntryCount--;
                	}
            	}
            	else
            	{
                	if(largeEntryCount > 0)
                	{
                        outLog = getLargeEntry().getBytes();
                    	fOut.write(outLog);
                    	writeCount += outLog.length;
                    	largeEntryCount--;
                	}

            	}
            }
            fOut.close();

            System.out.println("Chars in log:\t\t"+writeCount);
            // Truncated to a whole percent of MAGIC_NUMBER; a file near 2,000,000 bytes prints
            // about 50%.
            System.out.println("Log size:\t\t"+(int)((writeCount/MAGIC_NUMBER)*100)+"%");
            // Positive when the estimate exceeded the file, negative when it fell short. The cast
            // makes the division floating point, so an empty file, whose estimate is still at
            // least 2 from the digit strings, yields Infinity rather than an exception.
            System.out.println("Percent Deviation: \t"+ ((expectEntSize-writeCount)/(double)writeCount )*100);
        }
        catch(Exception e)
        {
            // Any failure opening, writing or closing the file prints its trace and ends the
            // process with status 1.
            e.printStackTrace();
            System.exit(1);
        }
	}

	/**
	 * Builds one large event with a fixed timestamp, host, details line and a 44-process table
	 * numbered process0 to process43. Only the EventNumber changes between calls, so its digit
	 * count is the sole variable part of the length, which main's estimate follows through
	 * tstring.
	 */
	private static String getLargeEntry()
	{
		// Initial capacity is one above the 6768 characters main assumes per large entry.
		StringBuffer sb = new StringBuffer(6769);
		sb.append("<Event>\n");
		sb.append("<EventDate>1074270199859</EventDate>\n");
		sb.append("\t<EventNumber>"+LogCount+"</EventNumber>\n");
		sb.append("\t<EventType>5</EventType>\n");
        sb.append("\t\t<IpAddress>192.168.200.109</IpAddress>\n");
        sb.append("\t\t<MachieneName>testhost.example</MachieneName>\n");
        sb.append("\t\t<Details>testhost.example (192.168.200.109) Fri Jan 16 11:23:19 EST 2004: Physical Memory Utilization [Total Physical Memory %] 70 exceeded warning threshold 50</Details>\n");
        sb.append("\t\t<process0id>0</process0id>\n");
        sb.append("\t\t<process0mem>0</process0mem>\n");
        sb.append("\t\t<process0cpu>0</process0cpu>\n");
        sb.append("\t\t<process0name>System Idle Process</process0name>\n");
        sb.append("\t\t<process1id>4</process1id>\n");
        sb.append("\t\t<process1mem>5168</process1mem>\n");
        sb.append("\t\t<process1cpu>0</process1cpu>\n");
        sb.append("\t\t<process1name>System</process1name>\n");
        sb.append("\t\t<process2id>372</process2id>\n");
        sb.append("\t\t<process2mem>1280</process2mem>\n");
        sb.append("\t\t<process2cpu>0</process2cpu>\n");
        sb.append("\t\t<process2name>smss.exe</process2name>\n");
        sb.append("\t\t<process3id>420</process3id>\n");
        sb.append("\t\t<process3mem>8392</process3mem>\n");
        sb.append("\t\t<process3cpu>0</process3cpu>\n");
        sb.append("\t\t<process3name>csrss.exe</process3name>\n");
        sb.append("\t\t<process4id>444</process4id>\n");
        sb.append("\t\t<process4mem>24960</process4mem>\n");
        sb.append("\t\t<process4cpu>0</process4cpu>\n");
        sb.append("\t\t<process4name>winlogon.exe</process4name>\n");
        sb.append("\t\t<process5id>488</process5id>\n");
        sb.append("\t\t<process5mem>8808</process5mem>\n");
        sb.append("\t\t<process5cpu>0</process5cpu>\n");
        sb.append("\t\t<process5name>services.exe</process5name>\n");
        sb.append("\t\t<process6id>500</process6id>\n");
        sb.append("\t\t<process6mem>21368</process6mem>\n");
        sb.append("\t\t<process6cpu>0</process6cpu>\n");
        sb.append("\t\t<process6name>lsass.exe</process6name>\n");
        sb.append("\t\t<process7id>708</process7id>\n");
        sb.append("\t\t<process7mem>8056</process7mem>\n");
        sb.append("\t\t<process7cpu>0</process7cpu>\n");
        sb.append("\t\t<process7name>svchost.exe</process7name>\n");
        sb.append("\t\t<process8id>756</process8id>\n");
        sb.append("\t\t<process8mem>11288</process8mem>\n");
        sb.append("\t\t<process8cpu>0</process8cpu>\n");
        sb.append("\t\t<process8name>svchost.exe</process8name>\n");
        sb.append("\t\t<process9id>820</process9id>\n");
        sb.append("\t\t<process9mem>10656</process9mem>\n");
        sb.append("\t\t<process9cpu>0</process9cpu>\n");
        sb.append("\t\t<process9name>svchost.exe</process9name>\n");
        sb.append("\t\t<process10id>856</process10id>\n");
        sb.append("\t\t<process10mem>6040</process10mem>\n");
        sb.append("\t\t<process10cpu>0</process10cpu>\n");
        sb.append("\t\t<process10name>svchost.exe</process10name>\n");
        sb.append("\t\t<process11id>876</process11id>\n");
        sb.append("\t\t<process11mem>46936</process11mem>\n");
        sb.append("\t\t<process11cpu>10</process11cpu>\n");
        sb.append("\t\t<process11name>svchost.exe</process11name>\n");
        sb.append("\t\t<process12id>1068</process12id>\n");
        sb.append("\t\t<process12mem>13288</process12mem>\n");
        sb.append("\t\t<process12cpu>0</process12cpu>\n");
        sb.append("\t\t<process12name>spoolsv.exe</process12name>\n");
        sb.append("\t\t<process13id>1096</process13id>\n");
        sb.append("\t\t<process13mem>12920</process13mem>\n");
        sb.append("\t\t<process13cpu>0</process13cpu>\n");
        sb.append("\t\t<process13name>msdtc.exe</process13name>\n");
        sb.append("\t\t<process14id>1352</process14id>\n");
        sb.append("\t\t<process14mem>5216</process14mem>\n");
        sb.append("\t\t<process14cpu>0</process14cpu>\n");
        sb.append("\t\t<process14name>svchost.exe</process14name>\n");
        sb.append("\t\t<process15id>1404</process15id>\n");
        sb.append("\t\t<process15mem>36704</process15mem>\n");
        sb.append("\t\t<process15cpu>0</process15cpu>\n");
        sb.append("\t\t<process15name>inetinfo.exe</process15name>\n");
        sb.append("\t\t<process16id>1436</process16id>\n");
        sb.append("\t\t<process16mem>3344</process16mem>\n");
        sb.append("\t\t<process16cpu>0</process16cpu>\n");
        sb.append("\t\t<process16name>svchost.exe</process16name>\n");
        sb.append("\t\t<process17id>1732</process17id>\n");
        sb.append("\t\t<process17mem>11024</process17mem>\n");
        sb.append("\t\t<process17cpu>0</process17cpu>\n");
        sb.append("\t\t<process17name>snmp.exe</process17name>\n");
        sb.append("\t\t<process18id>1760</process18id>\n");
        sb.append("\t\t<process18mem>15704</process18mem>\n");
        sb.append("\t\t<process18cpu>0</process18cpu>\n");
        sb.append("\t\t<process18name>WinVNC.exe</process18name>\n");
        sb.append("\t\t<process19id>1840</process19id>\n");
        sb.append("\t\t<process19mem>8600</process19mem>\n");
        sb.append("\t\t<process19cpu>0</process19cpu>\n");
        sb.append("\t\t<process19name>dfssvc.exe</process19name>\n");
        sb.append("\t\t<process20id>1892</process20id>\n");
        sb.append("\t\t<process20mem>13736</process20mem>\n");
        sb.append("\t\t<process20cpu>0</process20cpu>\n");
        sb.append("\t\t<process20name>mqsvc.exe</process20name>\n");
        sb.append("\t\t<process21id>1976</process21id>\n");
        sb.append("\t\t<process21mem>14312</process21mem>\n");
        sb.append("\t\t<process21cpu>0</process21cpu>\n");
        sb.append("\t\t<process21name>svchost.exe</process21name>\n");
        sb.append("\t\t<process22id>1624</process22id>\n");
        sb.append("\t\t<process22mem>13408</process22mem>\n");
        sb.append("\t\t<process22cpu>0</process22cpu>\n");
        sb.append("\t\t<process22name>wmiprvse.exe</process22name>\n");
        sb.append("\t\t<process23id>2388</process23id>\n");
        sb.append("\t\t<process23mem>37288</process23mem>\n");
        sb.append("\t\t<process23cpu>2</process23cpu>\n");
        sb.append("\t\t<process23name>explorer.exe</process23name>\n");
        sb.append("\t\t<process24id>4036</process24id>\n");
        sb.append("\t\t<process24mem>6656</process24mem>\n");
        sb.append("\t\t<process24cpu>0</process24cpu>\n");
        sb.append("\t\t<process24name>AcroTray.exe</process24name>\n");
        sb.append("\t\t<process25id>2116</process25id>\n");
        sb.append("\t\t<process25mem>6944</process25mem>\n");
        sb.append("\t\t<process25cpu>0</process25cpu>\n");
        sb.append("\t\t<process25name>WZQKPICK.EXE</process25name>\n");
        sb.append("\t\t<process26id>4076</process26id>\n");
        sb.append("\t\t<process26mem>10072</process26mem>\n");
        sb.append("\t\t<process26cpu>0</process26cpu>\n");
        sb.append("\t\t<process26name>svchost.exe</process26name>\n");
        sb.append("\t\t<process27id>3552</process27id>\n");
        sb.append("\t\t<process27mem>16136</process27mem>\n");
        sb.append("\t\t<process27cpu>0</process27cpu>\n");
        sb.append("\t\t<process27name>notepad.exe</process27name>\n");
        sb.append("\t\t<process28id>2204</process28id>\n");
        sb.append("\t\t<process28mem>49440</process28mem>\n");
        sb.append("\t\t<process28cpu>0</process28cpu>\n");
        sb.append("\t\t<process28name>mmc.exe</process28name>\n");
        sb.append("\t\t<process29id>2764</process29id>\n");
        sb.append("\t\t<process29mem>8696</process29mem>\n");
        sb.append("\t\t<process29cpu>0</process29cpu>\n");
        sb.append("\t\t<process29name>taskmgr.exe</process29name>\n");
        sb.append("\t\t<process30id>704</process30id>\n");
        sb.append("\t\t<process30mem>18760</process30mem>\n");
        sb.append("\t\t<process30cpu>0</process30cpu>\n");
        sb.append("\t\t<process30name>IOMETER.exe</process30name>\n");
        sb.append("\t\t<process31id>2304</process31id>\n");
        sb.append("\t\t<process31mem>9672</process31mem>\n");
        sb.append("\t\t<process31cpu>6</process31cpu>\n");
        sb.append("\t\t<process31name>DYNAMO.exe</process31name>\n");
        sb.append("\t\t<process32id>3384</process32id>\n");
        sb.append("\t\t<process32mem>18248</process32mem>\n");
        sb.append("\t\t<process32cpu>0</process32cpu>\n");
        sb.append("\t\t<process32name>wmiprvse.exe</process32name>\n");
        sb.append("\t\t<process33id>3056</process33id>\n");
        sb.append("\t\t<process33mem>10832</process33mem>\n");
        sb.append("\t\t<process33cpu>3</process33cpu>\n");
        sb.append("\t\t<process33name>smaagent.exe</process33name>\n");
        sb.append("\t\t<process34id>3236</process34id>\n");
        sb.append("\t\t<process34mem>5088</process34mem>\n");
        sb.append("\t\t<process34cpu>0</process34cpu>\n");
        sb.append("\t\t<process34name>SMCentralMgr.exe</process34name>\n");
        sb.append("\t\t<process35id>2860</process35id>\n");
        sb.append("\t\t<process35mem>5080</process35mem>\n");
        sb.append("\t\t<process35cpu>0</process35cpu>\n");
        sb.append("\t\t<process35name>SMWebSrv.exe</process35name>\n");
        sb.append("\t\t<process36id>2436</process36id>\n");
        sb.append("\t\t<process36mem>53160</process36mem>\n");
        sb.append("\t\t<process36cpu>0</process36cpu>\n");
        sb.append("\t\t<process36name>java.exe</process36name>\n");
        sb.append("\t\t<process37id>3172</process37id>\n");
        sb.append("\t\t<process37mem>20552</process37mem>\n");
        sb.append("\t\t<process37cpu>0</process37cpu>\n");
        sb.append("\t\t<process37name>java.exe</process37name>\n");
        sb.append("\t\t<process38id>3156</process38id>\n");
        sb.append("\t\t<process38mem>43056</process38mem>\n");
        sb.append("\t\t<process38cpu>0</process38cpu>\n");
        sb.append("\t\t<process38name>IEXPLORE.EXE</process38name>\n");
        sb.append("\t\t<process39id>3452</process39id>\n");
        sb.append("\t\t<process39mem>3576</process39mem>\n");
        sb.append("\t\t<process39cpu>0</process39cpu>\n");
        sb.append("\t\t<process39name>logon.scr</process39name>\n");
        sb.append("\t\t<process40id>1668</process40id>\n");
        sb.append("\t\t<process40mem>4024</process40mem>\n");
        sb.append("\t\t<process40cpu>0</process40cpu>\n");
        sb.append("\t\t<process40name>cmd.exe</process40name>\n");
        sb.append("\t\t<process41id>3544</process41id>\n");
        sb.append("\t\t<process41mem>4024</process41mem>\n");
        sb.append("\t\t<process41cpu>0</process41cpu>\n");
        sb.append("\t\t<process41name>cmd.exe</process41name>\n");
        sb.append("\t\t<process42id>2440</process42id>\n");
        sb.append("\t\t<process42mem>11168</process42mem>\n");
        sb.append("\t\t<process42cpu>40</process42cpu>\n");
        sb.append("\t\t<process42name>java.exe</process42name>\n");
        sb.append("\t\t<process43id>3680</process43id>\n");
        sb.append("\t\t<process43mem>11336</process43mem>\n");
        sb.append("\t\t<process43cpu>39</process43cpu>\n");
        sb.append("\t\t<process43name>java.exe</process43name>\n");
		sb.append("\t</Event>\n");
		// Incremented after use, so this entry carries the value LogCount had when the call began.
		LogCount++;
		return sb.toString();
	}

	/**
	 * Builds one small event with a fixed date, local address, machine name and message; it reads
	 * and advances the same LogCount as the large builder, so numbering is shared between both
	 * kinds.
	 */
	private static String getSmallEntry()
	{
		// Initial capacity is one above the 243 characters main assumes per small entry.
		StringBuffer sb = new StringBuffer(244);
		sb.append("<Event>\n");
		sb.append("\t<EventDate>1070562762062</EventDate>\n");
		sb.append("\t<EventNumber>"+LogCount+"</EventNumber>\n");
		sb.append("\t<EventType>7</EventType>\n");
		sb.append("\t<IpAddress>127.0.0.1</IpAddress>\n");
		sb.append("\t<MachieneName>Test-Desktop</MachieneName>\n");
		sb.append("\t<Details>Test-Desktop(127.0.0.1): Test Message</Details>\n");
		sb.append("</Event>\n");
		LogCount++;
		return sb.toString();
	}

}
