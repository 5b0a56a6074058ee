/*
 * Wraps a JDOM Document whose root is the given XMLElement's own element. getRootElement wraps the
 * live root, and XMLOutputter reads the document through the protected getDocument.
 */
package OpenAny.xml;

import org.jdom.Document;
import org.jdom.Element;

public final class XMLObject implements java.io.Serializable,Cloneable{
	
	private static final long serialVersionUID = 1;
	
	private Document document=null;


    public XMLObject(XMLElement pElement){
    	document=new Document(pElement.getElement());
    }
	
	protected XMLObject(Document pDocument){
		document=pDocument;
	}
	
	
	public XMLElement getRootElement(){
		Element element=document.getRootElement();
		return (element==null)?null:new XMLElement(element);
	}
	
    public void setRootElement(XMLElement pRootElement){
    	document.setRootElement(pRootElement.getElement());
    }
    
    public String toString(){
    	return document.toString();
    }    
	
	/**
	 * Clones the whole document, so the copy shares no nodes with this one.
	 */
	public Object clone(){
		return new XMLObject((Document)document.clone());
	}	
	
	
	protected Document getDocument(){
		return document;
	}

}
