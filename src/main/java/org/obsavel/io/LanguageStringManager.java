/*
 * Loads a language file in which each entry holds, in one value, the texts for every supported
 * language, and keeps only the column for the selected language. read splits each value with
 * StringUtil.split and stores element lang_id under the entry's name in property block 0, which
 * getString reads.
 */
package org.obsavel.io;

import org.obsavel.util.StringUtil;

public class LanguageStringManager extends PropertieManager {

  /**
   * These values index the columns returned by StringUtil.split, in this order.
   */
  public static final int GERMAN   = 0;
  public static final int ENGLISH  = 1;
  public static final int SPANISH  = 2;
  public static final int FRENCH   = 3;
  
  final static String default_fn="language.ini";
  protected int lang_id=GERMAN;

  
  public LanguageStringManager(){
    super(default_fn);
  }

  public LanguageStringManager(String fn){
    super(fn);
  }

  /**
   * Throws for an unsupported ISO code; only de, en, es (or sp) and fr are known.
   */
  public LanguageStringManager(String fn, String iso_lang) throws PropertieManagerException, LanguageStringManagerException{
    super(fn);
    
    int lang_id=-1;
    if ((lang_id=getLangID(iso_lang))!=-1){
      this.lang_id=lang_id;
    }
    else{
      throw new LanguageStringManagerException("This ISO-Code is not supported :" + iso_lang);
    }
  }

  /**
   * Unlike the (String, int) constructor, this one does not read the file, so read() must come
   * before getString.
   */
  public LanguageStringManager(int lang_id) throws PropertieManagerException{
    super(default_fn);
    this.lang_id=lang_id;
  }
  
  public LanguageStringManager(String fn, int lang_id) throws PropertieManagerException{
    super(fn);
    this.lang_id=lang_id;
    
    read(lang_id);
  }
  
  /**
  * Does nothing; language files are never written.
  */  
  @Override
  public void save(){
  }  

  @Override
  public void read() throws PropertieManagerException{
    read(lang_id);
  }
  
  /**
   * The argument picks the column but is not stored, so a later read() uses the field again. A
   * line without '=', or a value with too few columns, throws inside the loop; the reader is then
   * closed and the error rethrown as PropertieManagerException.
   */
  public void read(int lang_id) throws PropertieManagerException{
    try{
      openRead(fn);
      clear(); addPropertieBlock(new PropertieBlock());
      String line;
      while ((line=readLine())!=null){
        // trim line
        line=line.trim();
        if (!line.equals("") && !(line.startsWith("#") || line.startsWith("//"))){
          String var=line.substring(0, line.indexOf('='));
          String val=line.substring(line.indexOf('=')+1);
          val=WSpaceDecode(val);
          val=(StringUtil.split(val)[lang_id]);
          Propertie p=new Propertie(val);
          getPropertieBlock(0).setPropertie(var, p);
        }
      }
      closeRead();
    }
    catch(Exception ex){
      try{ closeRead(); } catch(Exception e){}
      throw new PropertieManagerException(ex+"");
    }   
  }
  
  public String getString(String name){
    return getPropertieBlock(0).getString(name);
  }
  
  /**
   * The match ignores case, sp is accepted as a second code for Spanish, and any other code gives
   * -1.
   */
  protected int getLangID(String iso_lang){
    int lang_id=-1;
    iso_lang=iso_lang.toLowerCase();

    if (iso_lang.equals("de")){
      lang_id=GERMAN;
    }
    else if (iso_lang.equals("en")){
      lang_id=ENGLISH;
    }
    else if (iso_lang.equals("es") || iso_lang.equals("sp")){
      lang_id=SPANISH;
    }
    else if (iso_lang.equals("fr")){
      lang_id=FRENCH;
    }
    return lang_id;
  }
}
