/*
 * Scales an image file to fit a width-by-height box while keeping its aspect ratio, and writes the
 * result as a JPEG. resizeTo first tries ImageIO: it reads the first image and its metadata, draws
 * it bilinearly into an RGB buffer of the fitted size, and writes it with a JPEG ImageWriter. If
 * anything on that path throws, it closes its streams and passes the same arguments to resizeTo2,
 * which loads the file through the AWT Toolkit and encodes it with the com.sun JPEG codec. Both
 * return the output name when they wrote a file, and the input name when no resize was needed.
 */
package org.obsavel.image;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Locale;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

public class Image {
  public Image() throws Exception {
    }
        
  /**
   * With only_min_resize set, an image already inside the box is left alone and fn_in is returned.
   * Otherwise every image is scaled, so smaller ones are enlarged. Exceptions from the fallback
   * propagate to the caller.
   */
  public String resizeTo(String fn_in, String fn_out, int width, int height, 
                         int quality, boolean only_min_resize) throws Exception{
    String rt_fn = fn_in;
    ImageInputStream ins = null;
    ImageOutputStream ios = null;
    
    // try to resize with the ImageIO package
    try {
      // Read input image
      ins = ImageIO.createImageInputStream(new File(fn_in));
      Iterator it_reader = ImageIO.getImageReaders(ins);
      // For a format ImageIO cannot read, the iterator is empty and next() throws
      // NoSuchElementException, which lands in the fallback.
      ImageReader reader = (ImageReader)it_reader.next();
      reader.setInput(ins);
      IIOMetadata iiometa = reader.getImageMetadata(0);

      BufferedImage img = reader.read(0);
      
      // resize BufferedImage
      int pw=img.getWidth();
      int ph=img.getHeight();

      int h=height;
      int w=width;
      
      // && binds tighter than ||, so this reads: resize if the image exceeds the box, or if
      // resizing is unconditional.
      if(only_min_resize && (ph>height || pw>width) || !only_min_resize){
        double pratio=(double)pw/ph;
        double ratio=(double)width/height;
        
        // Example: 800x600 into 200x200 gives pratio 1.333 and ratio 1.0, so w stays 200 and h
        // becomes (int)(200/1.333) = 150. A taller image keeps h and shrinks w instead.
        if (ratio<pratio){
          h=(int)(width/pratio);
        } 
        else{
          w=(int)(height*pratio);
        }
        ios = ImageIO.createImageOutputStream(new File(fn_out));
        Iterator it_writer = ImageIO.getImageWritersByFormatName("jpg");
        ImageWriter writer = (ImageWriter)it_writer.next();
        
        BufferedImage img_des = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics2D=img_des.createGraphics();
        graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics2D.drawImage(img, 0, 0, w,h, null);
        
        // The source metadata goes into the output twice: with the image here, and as stream
        // metadata in write().
        IIOImage iioim = new IIOImage(img_des, null, iiometa);
          
        // Set JPEG quality
        JPEGImageWriteParam iwp = new JPEGImageWriteParam(Locale.getDefault());
        iwp.setOptimizeHuffmanTables(true);
        iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        // Quality is clamped to 0..100 and scaled to 0..1, so 85 becomes 0.85 and 150 becomes 1.0.
        int q = Math.max(0,Math.min(quality,100));
        iwp.setCompressionQuality(q/100f);
      
        writer.setOutput(ios);
        writer.write(iiometa, iioim, iwp);
        writer.dispose();
        ios.flush();
        ios.close();    
      
        rt_fn = fn_out;
      }
      reader.dispose();
      ins.close();
      img = null;
    }
    // ImageIO failed so use the AWT package
    catch(Exception ex) {
      // The streams of the failed attempt are closed before the fallback.
      if (ins != null) ins.close();
      if (ios != null) ios.close();
      rt_fn = resizeTo2(fn_in, fn_out, width, height, quality, only_min_resize); 
    }
    return rt_fn;
  } 
  
  protected String resizeTo2(String fn_in, String fn_out, int width, int height, 
                         int quality, boolean only_min_resize) throws Exception{
    String rt_fn=fn_in;
    // resize image and save as JPEG
    java.awt.Image img = Toolkit.getDefaultToolkit().getImage(fn_in);
    MediaTracker mt = new MediaTracker(new java.awt.Container());
    mt.addImage(img, 0);
    // This blocks until the image has loaded or failed. Without the wait, getWidth(null) can
    // return -1 for an image that is still loading.
    mt.waitForID(0);
    if (mt.isErrorID(0)) {
      throw new Exception("cannot read image " + fn_in);
    }
      
    int pw=img.getWidth(null);
    int ph=img.getHeight(null);
      
    if(only_min_resize && (ph>height || pw>width) || !only_min_resize){
        
      int h=height;
      int w=width;
      double pratio=(double)pw/ph;
      double ratio=(double)width/height;
        
      if (ratio<pratio){
        h=(int)(width/pratio);
      } 
      else{
        w=(int)(height*pratio);
      }
        
      BufferedImage thumbImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
      java.awt.Graphics2D graphics2D=thumbImage.createGraphics();
      graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      graphics2D.drawImage(img, 0, 0, w,h, null);
      
      BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream (fn_out)); 
      try {
        JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
        JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(thumbImage);
        int q = Math.max(0,Math.min(quality,100));
        param.setQuality((float)q/100.0f, false);
        encoder.setJPEGEncodeParam(param);
        encoder.encode(thumbImage);
      }
      finally {
        out.close();
      }
      rt_fn = fn_out;
    }
    return rt_fn;
  }   
}
