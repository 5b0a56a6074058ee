package OpenAny.xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public final class XMLBuilder implements java.io.Serializable{
    
	private static final long serialVersionUID = 1;	
	
	public final static XMLObject getXMLByStream(InputStream pInput) throws Throwable{
		SAXBuilder saxBuilder=new SAXBuilder();
		// Every external entity, including a DOCTYPE's DTD, resolves to empty input, so parsing
		// never fetches anything from the network or disk.
		saxBuilder.setEntityResolver(new EntityResolver(){
			public InputSource resolveEntity(String publicId,String systemId){
				return new InputSource(new StringReader(""));
			}
		});
		Document xmlDoc= saxBuilder.build(pInput);
		XMLObject xmlObject= new XMLObject(xmlDoc);
		// Closed only after a successful parse. If parsing throws, the stream stays open unless
		// the caller closes it, as the two methods below do.
		pInput.close();
		return xmlObject;
	}
	
	public final static XMLObject getXMLByString(String pString) throws Throwable{
		ByteArrayInputStream inputStream=null;	
		try{
	      // The string is encoded with the platform default charset before the parser reads it as
	      // bytes.
	      inputStream=new ByteArrayInputStream(pString.getBytes());
	      return getXMLByStream(inputStream);
		}finally{
		  // Errors from close are ignored so they cannot replace the parse result or exception.
		  if(inputStream!=null){
			  try{
			  	inputStream.close();  
			  }catch(Throwable e){}
		  } 
		}
	}

	public final static XMLObject getXMLByFile(String pFileName) throws Throwable{
		FileInputStream fileInputStream=null;
		try{
		  File file=new File(pFileName);	
		  fileInputStream=new FileInputStream(file);
		  return getXMLByStream(fileInputStream);  	
		}finally{
		  if(fileInputStream!=null){
			  try{
			  	fileInputStream.close();  
			  }catch(Throwable e){}
		  }  
		}		  
		 
	}	
}
