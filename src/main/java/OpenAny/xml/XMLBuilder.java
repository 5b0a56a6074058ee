package OpenAny.xml;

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
	
	// Every external entity, including a DOCTYPE's DTD, resolves to empty input, so parsing
	// never fetches anything from the network or disk.
	private static final EntityResolver NO_ENTITIES=new EntityResolver(){
		public InputSource resolveEntity(String publicId,String systemId){
			return new InputSource(new StringReader(""));
		}
	};
	
	public final static XMLObject getXMLByStream(InputStream pInput) throws Throwable{
		SAXBuilder saxBuilder=new SAXBuilder();
		saxBuilder.setEntityResolver(NO_ENTITIES);
		Document xmlDoc= saxBuilder.build(pInput);
		XMLObject xmlObject= new XMLObject(xmlDoc);
		// Closed only after a successful parse. If parsing throws, the stream stays open unless
		// the caller closes it, as getXMLByFile below does.
		pInput.close();
		return xmlObject;
	}
	
	public final static XMLObject getXMLByString(String pString) throws Throwable{
		// The string is already decoded, so the parser reads its characters; an encoding declaration
		// in it names no bytes to decode.
		SAXBuilder saxBuilder=new SAXBuilder();
		saxBuilder.setEntityResolver(NO_ENTITIES);
		return new XMLObject(saxBuilder.build(new StringReader(pString)));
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
