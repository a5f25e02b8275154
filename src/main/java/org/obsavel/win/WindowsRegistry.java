package org.obsavel.win;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Scanner;

/**
 * Drives the REG command-line tool in a separate process and returns its standard output as text.
 */
public class WindowsRegistry {
	public enum REG_TYP { REG_SZ, REG_MULTI_SZ, REG_DWORD_BIG_ENDIAN, REG_DWORD, REG_BINARY, 
		REG_DWORD_LITTLE_ENDIAN, REG_NONE, REG_EXPAND_SZ }
	
	private boolean trace = true;
	
	private static final String REG = "REG";
	private static final String RQRY = "QUERY";
	private static final String RADD = "ADD";
	private static final String RDEL = "DELETE";
	
	/**
	 * Windowsregistry aktiv ?
	 * Prüft, ob REG die Befehle QUERY, ADD und DELETE unterstützt.
	 */
	public boolean test() {
	    // True only if the uppercased help text names all three of REG QUERY, REG ADD and REG
	    // DELETE; on any exception it stays false.
	    boolean rc = false;
		try {
			String[] cmd = new String[2];
			cmd[0] = REG;
			cmd[1] = "/?";
			String rstr = reg_cmd(cmd);
			if(!this.isEmpty(rstr)) {
				rstr = rstr.toUpperCase().replace('\n', ' ');
				int anz = 0;
				if(rstr.indexOf(REG + " " + RQRY) != -1) {
				    System.out.println("command QUERY is supported.");
				    anz++;
				}
				if(rstr.indexOf(REG + " " + RADD) != -1) {
		            System.out.println("command ADD is supported.");
		            anz++;				    
				}
				if(rstr.indexOf(REG + " " + RDEL) != -1) {
                    System.out.println("command DELETE is supported.");
                    anz++;                  
				}
				if(anz == 3)
				    rc = true;
			}
		}catch(Exception ex) {
			System.out.println(ex.getMessage());
		}
		return rc;
	}
	
	/**
	 * Wert lesen, Rückgabe = Ausgabe des Befehls REG QUERY
	 * für den key im pfad
	 */
	public String read(String pfad, String key) throws Exception {
		// Each argument is a separate array element, so a path containing spaces reaches REG as
		// one argument.
		String[] cmd = new String[5];
		cmd[0] = REG;
		cmd[1] = RQRY;
		cmd[2] = pfad;
		cmd[3] = "/v";
		cmd[4] = key;
		return reg_cmd(cmd);
	}
	
	public boolean add(String pfad, String key, REG_TYP typ, String value) throws Exception {
		String[] cmd = new String[10];
		cmd[0] = REG;
		cmd[1] = RADD;
		cmd[2] = pfad;
		cmd[3] = "/v";
		cmd[4] = key;
		cmd[5] = "/t";
		// The enum constant's name is passed as the /t type, so constants must match REG's type
		// names.
		cmd[6] = typ.name();
		cmd[7] = "/d";
		cmd[8] = value;
		// /f overwrites an existing value without asking on standard input.
		cmd[9] = "/f";
        return this.isSuccess(this.reg_cmd(cmd));
	}
	
	public boolean delete(String pfad, String key) throws Exception {
		String[] cmd = new String[6];
		cmd[0] = REG;
		cmd[1] = RDEL;
		cmd[2] = pfad;
		cmd[3] = "/v";
		cmd[4] = key;
		cmd[5] = "/f";
		return this.isSuccess(this.reg_cmd(cmd));
	}

	private boolean isEmpty(String s) {
		if(s == null || s.length() == 0)
			return true;
		return false;
	}

    private boolean isSuccess(String s) {
        // REG writes its errors to standard error, so any output is its success message, e.g.
        // "The operation completed successfully.".
        if(s != null && s.trim().length() > 0) {
            return true;
        }
        return false;
    }
	
	// Führt den Befehl aus und liefert die Ausgabe, ein Token pro Zeile
	private String reg_cmd(String[] cmd) throws IOException {
		// No shell is involved; cmd[0] is started directly.
		ProcessBuilder builder = new ProcessBuilder(cmd);
		Process p = builder.start();

		Scanner scanner = new Scanner(p.getInputStream());
		
		String rc = "";
		try {
			// Scanner splits on whitespace, so each word lands on its own line and the original
			// line layout is lost.
			while (scanner.hasNext()) {
				rc += scanner.next() + "\n";
			}
		}catch (NoSuchElementException e) {
			
		}finally {
			scanner.close();
			p.getOutputStream().close();
			p.getErrorStream().close();
		}
		// Every command's output is echoed to standard output as a trace.
		System.out.println(rc);
		return rc;
	}
		
}
