/*
 * Compares a source directory tree with a destination tree. The destination's files are sorted
 * into identical, changed and new lists, and source files missing from the destination go into an
 * obsolete list. Both trees come from getFiletree as tables keyed by path relative to their root,
 * so files match by relative name. A destination file whose key exists in the source is judged
 * identical or changed by its size and, optionally, its bytes. Each matched source entry is
 * flagged compared, and the unflagged ones later become obsolete. The lists stay filled until the
 * next comparison clears them, and the getters return them directly.
 */
package org.obsavel.io;

import java.io.EOFException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class FiletreeComparer extends FiletreeSearcher {
  protected Vector list_new=new Vector();
  protected Vector list_chg=new Vector();
  protected Vector list_idt=new Vector();
  protected Vector list_obs=new Vector();
  
  /**
   * Uses the working directory as the source tree.
   */
  public void compareFiletrees(String dir_des)throws Exception{
    String curr_dir=System.getProperty("user.dir"); 
    compareFiletrees(curr_dir,dir_des, true, true, null);
  }

  public void compareFiletrees(String dir_src, String dir_des)throws Exception{
    compareFiletrees(dir_src, dir_des, true, true, null);
  }

  /**
   * With binary_compare false, equal size alone counts as identical. The new, changed and
   * identical lists hold destination paths, while obsolete holds source paths.
   */
  public void compareFiletrees(String dir_src, String dir_des, boolean binary_compare, boolean subdirs, FiletreeFilter filter) throws Exception{
    list_new.clear(); 
    list_chg.clear();
    list_idt.clear();
    list_obs.clear();
    
    if (dir_src.endsWith(""+FSEP)) dir_src=dir_src.substring(0, dir_src.length()-1); 
    if (dir_des.endsWith(""+FSEP)) dir_des=dir_des.substring(0, dir_des.length()-1);   

    Hashtable list_src=getFiletree(dir_src, subdirs, filter); 
    Hashtable list_des=getFiletree(dir_des, subdirs, filter); 
    
    Iterator it_des=list_des.keySet().iterator();
    
    while (it_des.hasNext()){
      String fn=(String)it_des.next(); 
      FileElement fe_des=(FileElement)list_des.get(fn);
      
      if (list_src.containsKey(fn)){
        FileElement fe_src=(FileElement)list_src.get(fn);
        
        // filesizes identical?
        if (fe_des.equalsSize(fe_src)){
          // continue comparision based on content
          if (binary_compare && isEquals(fe_src.abs_fn, fe_des.abs_fn)){
            // file is identical
            list_idt.add(fe_des.abs_fn);
            // Flagging the source entry keeps it out of the obsolete pass below. A changed file
            // gets the same flag.
            fe_src.compared=true;
          }
          else if (!binary_compare){
            // when we arrived here the file is identical
            list_idt.add(fe_des.abs_fn);            
            fe_src.compared=true;
          }
          else{
            // file has changed
            list_chg.add(fe_des.abs_fn); 
            fe_src.compared=true;
          }
        }
        else{
          // file has changed
          list_chg.add(fe_des.abs_fn);
          fe_src.compared=true;
        }
      }
      else{
        // file is new
        list_new.add(fe_des.abs_fn);
      }
    }
    
    // collect the source files that have no counterpart in the destination
    Iterator it_src=list_src.keySet().iterator();
    
    while (it_src.hasNext()){
      String fn=(String)it_src.next(); 
      FileElement fe_src=(FileElement)list_src.get(fn);
      
      if (!fe_src.compared){
        // file is obsolete
        list_obs.add(fe_src.abs_fn);        
      }
    }
    list_src.clear();
    list_des.clear(); 
  }
  
  public Vector getIdenticalFiles(){
    return list_idt; 
  }
  
  public Vector getObsoleteFiles(){
    return list_obs; 
  }
  
  public Vector getChangedFiles(){
    return list_chg; 
  } 
  
  public Vector getNewFiles(){
    return list_new; 
  }
  
  public void outputFileLists(){
    if (list_idt.size()>0){
      System.out.println("\n*** identical files ("+list_idt.size()+") ***");
      for (int i=0; i<list_idt.size(); i++){
        System.out.println((String)list_idt.get(i)); 
      }
    }  
    if (list_chg.size()>0){
      System.out.println("\n*** changed files ("+list_chg.size()+") ***");
      for (int i=0; i<list_chg.size(); i++){
        System.out.println((String)list_chg.get(i)); 
      }
    }
    if (list_new.size()>0){
      System.out.println("\n*** new files ("+list_new.size()+") ***");
      for (int i=0; i<list_new.size(); i++){
        System.out.println((String)list_new.get(i)); 
      }
    }
    if (list_obs.size()>0){
      System.out.println("\n*** obsoleted files ("+list_obs.size()+") ***");
      for (int i=0; i<list_obs.size(); i++){
        System.out.println((String)list_obs.get(i)); 
      }
    }
  }
  
  /**
   * Files of different length give false without being read. Otherwise bytes are read in pairs
   * until a mismatch ends the loop with false, or readByte reaches the end and throws
   * EOFException, which means every byte matched. Two empty files therefore compare equal.
   */
  private boolean isEquals(String fn_1, String fn_2) throws Exception{
    boolean rc=false;
    RandomAccessFile f1 = new RandomAccessFile(fn_1, "r");
    RandomAccessFile f2 = new RandomAccessFile(fn_2, "r");

    if (f1.length() == f2.length()) {
      // Both bytes start at 0 so the loop is entered for the first read.
      byte b1 = 0;
      byte b2 = 0;
      
      try {
        while (b1 == b2) {
          b1 = f1.readByte();
          b2 = f2.readByte();
        }
      }
      catch (EOFException ex) {
        rc = true;
      }  
    }
      
    f1.close();
    f2.close();
    return rc;
  }
}
