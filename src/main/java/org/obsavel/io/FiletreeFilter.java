package org.obsavel.io;

import java.util.Vector;

/**
* Class FiletreeFilter
* Filter for filename, file extension and filesize.
*/
public class FiletreeFilter {
  /**
   * Operators for acceptFileSize; SMALLER accepts files smaller than the set size.
   */
  public static final int SMALLER = -1;
  public static final int EQUAL = 0;
  public static final int GREATER = 1;

  protected Vector fn_list=new Vector();
  protected Vector ext_list=new Vector();
  /**
   * -1 means no size criterion.
   */
  protected long size=-1;
  protected int size_cmp_op=EQUAL;  

  public FiletreeFilter(){
  }
  
  public String[] getAcceptedFileExtensions(){
    String[] arr = new String[ext_list.size()];
    ext_list.copyInto(arr);
    return arr;
  }

  public void acceptFileExtension(String ext){
    ext_list.add(ext);
  }

  public void acceptFileExtensions(String[] ext){
    for (int i=0; i<ext.length; i++){
      ext_list.add(ext[i]);
    }
  }

  public void clearFileExtensions(){
    ext_list.clear();
  }
  
  public String[] getAcceptedFileNames(){
    String[] arr = new String[fn_list.size()];
    fn_list.copyInto(arr);
    return arr;
  }

  public void acceptFileName(String fn){
    fn_list.add(fn);
  }

  /**
  * Accept a set of filenames.
  */
  public void acceptFileNames(String[] fn){
    for (int i=0; i<fn.length; i++){
      fn_list.add(fn[i]);
    }
  }
  
  public void clearFileNames(){
    fn_list.clear();
  }

  public long getAcceptedFileSize(){
    return size;
  }

  public int getFilesizeCompareOperator(){
    return size_cmp_op;
  }
  
  public void acceptFileSize(long size, int cmp_op){
    this.size=size;
    size_cmp_op=cmp_op;
  }

  public void clearFileSize(){
    this.size=-1;
    size_cmp_op=EQUAL;
  }

  /**
  * Clears all settings.
  */
  public void clear(){
    ext_list.clear();
    fn_list.clear();
    size=-1;
    size_cmp_op=EQUAL;
  }

  /**
  * Returns true when all of the set filter criteria
  * match this filename and size.
  */
  public boolean isMatched(String fn, long file_size){
    boolean rc=true;
    // filename matches?
    if (rc && fn_list.size()>0){
      rc=foundStr(fn, fn_list);
    }

    // ext matches?
    if (rc && ext_list.size()>0){
      // Only the text after the last dot counts as extension, so "a.tar.gz" matches "gz"; a name
      // without a dot fails.
      int p=fn.lastIndexOf(".");
      if (p!=-1){
        String ext=fn.substring(p+1);
        rc=foundStr(ext, ext_list);
      }
      else{
        rc=false;
      }
    }

    // size matches?
    if (rc && size!=-1){
      switch (size_cmp_op){
        case SMALLER:
          rc=(size>file_size); 
          break;
        case EQUAL:
          rc=(size==file_size); 
          break;
        case GREATER:
          rc=(size<file_size); 
          break;
      }
    }
    return rc;
  }

  /**
  * Determines if a string is within a vector of strings.
  */
  protected boolean foundStr(String s, Vector v){
    for (int i=0; i<v.size(); i++){
      // Windows is detected by the backslash separator.
      if (FiletreeSearcher.FSEP=='\\'){ // on Windows compare strings ignoring case
        if (s.equalsIgnoreCase((String)v.get(i))){
          return true;
        }
      }
      else{ // on other systems compare strings case sensitive
        if (s.equals((String)v.get(i))){
          return true;
        }
      }
    }
    return false;
  }
}
