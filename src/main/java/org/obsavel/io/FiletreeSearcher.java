package org.obsavel.io;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Walks directory trees and collects files that pass an optional FiletreeFilter.
 */
public class FiletreeSearcher{
  public class FileElement{
    String abs_fn="";
    long size=0; 
    boolean compared=false;
    
    public FileElement(String abs_fn, long size){
      this.abs_fn=abs_fn;
      this.size=size;
    }
    
    public boolean equalsSize(FileElement fe){
      if (size==fe.size){
        return true; 
      }
      return false;
    }
  }
  
  /**
   * Falls back to backslash when the property is missing.
   */
  public static final char FSEP=System.getProperty("file.separator", "\\").charAt(0);
  
  /** the tree that getFiletree searches: the hashtable's keys are relative to it */
  private String tree_root="";
  
  
  /**
  * Searches the filetree sequentially and returns the first
  * matched file instance, or null if none matches.
  */    
  public String searchFirstFiletree(String dir, boolean subdirs, FiletreeFilter filter) throws Exception{
    Vector list=new Vector(1);  
    readDirectory(dir, list, subdirs, filter, true);
    if (list.size()>0){
      return (String)list.elementAt(0);
    }
    return null; 
  }

  /**
  * Searches the filetree sequentially and returnes a list of all
  * matched file instances.
  */  
  public Vector searchFiletree(String dir, boolean subdirs, FiletreeFilter filter) throws Exception{
    Vector list=new Vector(50);  
    readDirectory(dir, list, subdirs, filter, false);
    return list; 
  }

  /**
  * Searches the filetree sequentially and returnes a hashtable of all
  * matched file instances.
  */    
  protected Hashtable getFiletree(String dir, boolean subdirs, FiletreeFilter filter) throws Exception{
    Hashtable list=new Hashtable(50);  
    tree_root=new File(dir).getAbsolutePath();
    readDirectory(dir, list, subdirs, filter, false);
    return list; 
  }
  
  /**
  * Recursive function for filetree searching.
  */  
  protected boolean readDirectory(String dir, Object list, boolean subdirs, FiletreeFilter filter, boolean first_only){
    File root = new File(dir);
    // listFiles gives null for a missing or unreadable directory, which counts as no match.
    File[] f_list = root.listFiles();
    if (f_list!=null){
      for (int i=0; i<f_list.length; i++){
        if (f_list[i].isDirectory() && subdirs){
          if(readDirectory(f_list[i].getAbsolutePath(), list, subdirs, filter, first_only)){
            return true;
          }
        } 
        else {
          if (f_list[i].isFile() && (filter==null || (filter!=null && filter.isMatched(f_list[i].getName(), f_list[i].length())))){
            if (list instanceof Hashtable){
              FileElement e=new FileElement(f_list[i].getAbsolutePath(), f_list[i].length());
              // Keys are relative to the searched tree, so in subdirectories they keep the folder names.
              int tree_root_len=tree_root.length();
              if (tree_root_len>0 && tree_root.charAt(tree_root_len-1)!=FSEP){
                // Skips the separator after the root, so "/a" plus "/a/s/b.txt" gives key "s/b.txt";
                // a root that ends with one, like "/", has none to skip.
                tree_root_len++;  // slash to length
              }
              String fn_key=f_list[i].getAbsolutePath().substring(tree_root_len);
              // on Windows the key is always saved as lowercase to make the table 
              //  case insensitiv
              if (FSEP=='\\'){           
                fn_key=fn_key.toLowerCase();
              }
              ((Hashtable)list).put(fn_key, e);
            }
            else if (list instanceof Vector){
              ((Vector)list).add(f_list[i].getAbsolutePath());
            }
            if (first_only){
              return true;
            }
          }
        }
      }
    }
    else {
      return false;
    } 
    return false;
  }  
}
