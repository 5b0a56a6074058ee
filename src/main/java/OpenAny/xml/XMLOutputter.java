/*
 * Serialises an XMLObject's JDOM document as indented XML to a stream, a file or a String. Each
 * method builds a pretty format with two-space indentation and takes the encoding from its
 * pCharSet argument or else from the JVM's file.encoding property. It uses the platform line
 * separator when known. Those two defaults live in public static fields filled once at class load,
 * so assigning them changes the output of every later call.
 */
package OpenAny.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.jdom.output.Format;

public final class XMLOutputter implements java.io.Serializable{
	
	private static final long serialVersionUID = 1;
	
	
	public static String lineSeparator=null;
	public static String fileEncode=null;
	
	static{
	  // Property reads can throw a SecurityException. If they do, the fields stay null and the
	  // methods skip those settings, keeping the pretty format's defaults.
	  try{
	    lineSeparator=System.getProperties().getProperty("line.separator");
	    fileEncode=System.getProperties().getProperty("file.encoding");
	    
	  }catch(Throwable e){}	
	}

	/**
	 * The stream belongs to the caller and is left open. pCharSet sets both the declared encoding
	 * and how characters are written as bytes.
	 */
	public final static void outputStream(XMLObject pXMLObject,OutputStream pOut,String pCharSet) throws Throwable{
		Format fmt = Format.getPrettyFormat();
		fmt =fmt.setEncoding(pCharSet).setIndent("  ");
		if (lineSeparator!=null) fmt=fmt.setLineSeparator(lineSeparator); 
		
		org.jdom.output.XMLOutputter xmlOutputter=new org.jdom.output.XMLOutputter(fmt);
		xmlOutputter.output(pXMLObject.getDocument(),pOut);
	}

	public final static void outputStream(XMLObject pXMLObject,OutputStream pOut) throws Throwable{
		Format fmt = Format.getPrettyFormat().setIndent("  ");
		
		if(fileEncode!=null) fmt=fmt.setEncoding(fileEncode);
		if(lineSeparator!=null)  fmt=fmt.setLineSeparator(lineSeparator);
		
		org.jdom.output.XMLOutputter xmlOutputter=new org.jdom.output.XMLOutputter(fmt);
		xmlOutputter.output(pXMLObject.getDocument(),pOut);
	}	

	
	/**
	 * The file is created or truncated, and it is closed in finally even when output fails. An
	 * exception from close is swallowed.
	 */
	public final static void outputFile(XMLObject pXMLObject,String pFileName,String pCharSet) throws Throwable{
	    Format fmt = Format.getPrettyFormat();
		fmt=fmt.setEncoding(pCharSet);
		fmt=fmt.setIndent("  ");
		if (lineSeparator!=null) fmt=fmt.setLineSeparator(lineSeparator);
		
		org.jdom.output.XMLOutputter xmlOutputter=new org.jdom.output.XMLOutputter(fmt);		
		FileOutputStream fileOutputStream=null;
		try{
		  File file=new File(pFileName);
		  fileOutputStream=new FileOutputStream(file);
		  xmlOutputter.output(pXMLObject.getDocument(),fileOutputStream);		
		}finally{
		  if(fileOutputStream!=null){
		  	try{
		  	  fileOutputStream.close();	
		  	}catch(Exception e){}
		  }
		}

	}	

	public final static void outputFile(XMLObject pXMLObject,String pFileName) throws Throwable{
		Format fmt = Format.getPrettyFormat().setIndent("  ");
		if(fileEncode!=null) fmt=fmt.setEncoding(fileEncode);
		if(lineSeparator!=null)  fmt=fmt.setLineSeparator(lineSeparator);
		
		org.jdom.output.XMLOutputter xmlOutputter=new org.jdom.output.XMLOutputter(fmt);		
		FileOutputStream fileOutputStream=null;
		try{
		  File file=new File(pFileName);
		  fileOutputStream=new FileOutputStream(file);
		  xmlOutputter.output(pXMLObject.getDocument(),fileOutputStream);		
		}finally{
		  if(fileOutputStream!=null){
			try{
			  fileOutputStream.close();	
			}catch(Exception e){}
		  }
		}
	}			

	/**
	 * The result is a String, so the encoding only changes the name written in the XML
	 * declaration, not any bytes.
	 */
	public final static String outputString(XMLObject pXMLObject) throws Throwable{
		org.jdom.output.XMLOutputter xmlOutputter;
		if(fileEncode!=null) {
		   Format fmt = Format.getPrettyFormat();
		   fmt=fmt.setEncoding(fileEncode).setIndent("  ");
		   if(lineSeparator!=null) fmt=fmt.setLineSeparator(lineSeparator);
		   xmlOutputter=new org.jdom.output.XMLOutputter(fmt);
		}else{
		   Format fmt = Format.getPrettyFormat().setIndent("  ");
		   if(lineSeparator!=null) fmt=fmt.setLineSeparator(lineSeparator);
		   xmlOutputter=new org.jdom.output.XMLOutputter(fmt);
		}
		
		return xmlOutputter.outputString(pXMLObject.getDocument());
	}


	public final static String outputString(XMLObject pXMLObject,String pCharSet) throws Throwable{
		Format fmt = Format.getPrettyFormat();
		fmt=fmt.setEncoding(pCharSet).setIndent("  ");
		if(lineSeparator!=null) fmt=fmt.setLineSeparator(lineSeparator);
		org.jdom.output.XMLOutputter xmlOutputter=new org.jdom.output.XMLOutputter(fmt);
		return xmlOutputter.outputString(pXMLObject.getDocument());
	}	

}
