/*
 * Wraps one JDOM Attribute and forwards name, value and parent queries to it. The wrapped object
 * is shared, not copied, so a wrapper handed out by XMLElement edits that element's attribute in
 * place.
 */
package OpenAny.xml;

import org.jdom.Attribute;
import org.jdom.Element;

public final class XMLAttribute implements java.io.Serializable,Cloneable{
	
	private static final long serialVersionUID = 1;
	
	private Attribute attribute=null;

    public XMLAttribute(String pName,String pValue){
    	String value=(pValue==null)?"":pValue;
    	attribute=new Attribute(pName,value);    	
    }	
	
	protected XMLAttribute(Attribute pAttribute){
		attribute=pAttribute;
	}
	
	public String getName(){
		return attribute.getName();
	}

    public String getValue(){
    	return attribute.getValue();
    }

    public void setValue(String pValue){
    	// Null becomes an empty string here, as in the public constructor, so null is never passed
    	// to JDOM.
    	String value=(pValue==null)?"":pValue;
		attribute.setValue(value);
	}
	
	public String toString(){
		return attribute.toString();
	}
	
	
	public XMLElement getParent(){
		Element element = attribute.getParent();
		return (element==null)?null:new XMLElement(element);
	}	
	
	public Object clone(){
		return new XMLAttribute((Attribute)attribute.clone());		
	}
	
	protected Attribute getAttribute(){
		return attribute;
	}

}
