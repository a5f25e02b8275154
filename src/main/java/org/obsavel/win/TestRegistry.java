/*
 * Runs the registry helper once from the console: if REG supports query, add and delete, it prints
 * one value's query output and writes a string value.
 */
package org.obsavel.win;

public class TestRegistry {

	public static void main(String[] args) {
		WindowsRegistry reg = new WindowsRegistry();
		try {
			if(reg.test()) {
				String v = reg.read("HKEY_LOCAL_MACHINE\\SOFTWARE\\ATI Technologies", "eRecordEnable");
				System.out.println("Wert: " + v);
				reg.add("HKEY_LOCAL_MACHINE\\SOFTWARE", "Obsavel", WindowsRegistry.REG_TYP.REG_SZ, "Wert1");					
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		System.out.println("Fertig!");
	}

}
