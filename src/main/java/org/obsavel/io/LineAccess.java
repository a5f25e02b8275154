/*
 * Reads and writes a text file line by line, optionally through a reversible character shift. With
 * encode set, writeLine appends the line separator and lowers each character by an offset from a
 * six-step cycle, and readLine adds the same cycle back until it meets a line feed. The position
 * counters run across lines and reset on open and close, so an encoded file must be read in order
 * from its start. WSpaceEncode and WSpaceDecode escape line feeds and tabs so a value fits on one
 * line.
 */
package org.obsavel.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;

public class LineAccess  {
  // read/write
  protected BufferedReader br=null;
  protected BufferedWriter bw=null;
  protected boolean encode=false;
  
  // encode/decode
  protected final boolean trim=true;
  /**
   * Length of the offset cycle, matching the six cases in writeLine and readLine.
   */
  protected final int key=6;
  protected int coR=0;
  protected int coW=0;
  
  // file name
  protected String fn="program.ini";
  
  // constants
  protected static final String CRLF = System.getProperty("line.separator", "\r\n");


  public LineAccess(){
  }

  public LineAccess(boolean encode){
    this.encode=encode;
  }

  public LineAccess(String fn){
    this.fn=fn;
  }

  public LineAccess(String fn, boolean encode){
    this.fn=fn;
    this.encode=encode;
  }

  public void setFileName(String fn){
    this.fn=fn;
  }

  public void setEncode(boolean encode){
    this.encode=encode;
  }

  public String getFileName(){
    return fn;
  }

  public boolean getEncode(){
    return encode;
  }

  public void openRead(String fn) throws Exception{
    this.fn=fn;
    br=new BufferedReader(new FileReader(fn));
    coR=0;
  }
  
  public void closeRead() throws Exception{
    br.close();
    coR=0;
  }
  
  public void openWrite(String fn) throws Exception{
    this.fn=fn;
    bw=new BufferedWriter(new FileWriter(fn));
    coW=0;
  }
  
  public void closeWrite() throws Exception{
    bw.close();
    coW=0;    
  }

  public void writeLine(String line) throws Exception{
    if (encode){
      line=line+CRLF;
      for (int i=0; i<line.length(); i++){
        int ch=line.charAt(i);
        
        // special encode from ch
        switch (coW%key){
          // Example: the first character written, 'A' (65), becomes 64, and readLine adds 1 at the
          // same position.
          case 0: {ch-=1; break;}
          case 1: {ch-=5; break;}
          case 2: {ch-=6; break;}
          case 3: {ch-=4; break;}
          case 4: {ch-=2; break;}
          case 5: {ch-=3; break;}
        } 

        coW++;
        bw.write(ch);
      }
    }
    else{
      bw.write(line);
      bw.newLine();
    }
  }
 
  public String readLine() throws Exception{
    String line="";
    
    if (encode){
      int ch;
      
      while ((ch=br.read())!=-1){
        // special decode to ch
        switch (coR%key){
          case 0: {ch+=1; break;}
          case 1: {ch+=5; break;}
          case 2: {ch+=6; break;}
          case 3: {ch+=4; break;}
          case 4: {ch+=2; break;}
          case 5: {ch+=3; break;}
        }
        coR++;

        // A line ends at the decoded line feed and carriage returns are dropped, so both \n and
        // \r\n separators decode. If the stream ends before a line feed, null is returned.
        if (ch==10) break;
        if (ch!=13){
          line+=(char)ch;
        }
      }
      if (ch==-1) line=null;
    }
    else{
      line=br.readLine();
    }
    return line;
  }
  
  protected String WSpaceEncode(String s){
    String rs="";

    for (int i=0; i<s.length(); i++){
      int c=s.charAt(i);

      if (c=='\n'){     // LF -> \\n
        // The literal produces backslash, backslash, n, which WSpaceDecode turns back into a line
        // feed.
        rs+="\\\\n";
      }
      else if (c=='\t'){ // TAB -> \\t
        rs+="\\\\t";
      }
      else if (c=='\r'){ // skip CR
      }
      else{
        rs+=(char)c;
      }
    }
    return rs;
  }
  
  protected String WSpaceDecode(String s){
    String rs="";

    for (int i=0; i<s.length(); i++){
      int c1=s.charAt(i);
      int c2=-1;
      int c3=-1;

      // Near the end of the string charAt throws. The exception is swallowed, so c2 and c3 stay -1
      // and the escape tests fail.
      try{
        // get next chars
        c2=s.charAt(i+1); c3=s.charAt(i+2);
      }
      catch(Exception e){}

      if (c1=='\\' && c2=='\\' && c3=='n'){      // \\n -> LF
        // The extra 2, plus the loop's own increment, skips all three escape characters.
        rs+='\n'; i+=2;
      }
      else if (c1=='\\' && c2=='\\' && c3=='t'){ // \\t -> TAB
        rs+='\t'; i+=2;
      }
      else if (c1=='^'){ // ^ -> LF
        rs+='\n';
      }
      else if (c1=='~'){ // ~ -> TAB
        rs+='\t';
      }
      else{
        rs+=(char)c1;
      }
    }
    return rs;
  }
}
