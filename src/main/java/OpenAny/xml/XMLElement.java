/*
 * Wraps a JDOM Element and exposes attribute and child editing on it. Accessors such as
 * getAttribute, getChild and getChildren wrap the live JDOM nodes rather than copies, so changes
 * made through the returned XMLAttribute or XMLElement land in this element's tree, and
 * setAttributeValue relies on that. The protected constructor and getElement let XMLAttribute and
 * XMLObject pass JDOM nodes in and out without exposing JDOM to callers.
 */
package OpenAny.xml;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public final class XMLElement implements java.io.Serializable,Cloneable{
    
	private static final long serialVersionUID = 1;
	
	private Element element=null;

    public XMLElement(String pName){
    	element=new Element(pName);  
    }	
	
	public XMLElement(String pName,String pText){
		element=new Element(pName);
		element.setText(pText);
	}
	
	protected XMLElement(Element pElement){
		element=pElement;
	}


	/**
	 * Attaches the wrapped JDOM attribute object itself, so later setValue calls on pAttribute
	 * change this element's attribute too.
	 */
	public void addAttribute(XMLAttribute pAttribute){
		element.setAttribute(pAttribute.getAttribute());
	}

	public void addAttribute(String pName,String pValue){
		XMLAttribute attribute=new XMLAttribute(pName,pValue);
		addAttribute(attribute);
	}
	
	/**
	 * Rebuilds the attribute list as fresh copies with trimmed names and values, placing the new
	 * attribute ahead of the one whose trimmed name matches pBefore ignoring case. For attributes
	 * a, b, c and pBefore "B" the result is a, new, b, c, and with no match the new attribute goes
	 * last. Copies carry only name and value, so XMLAttribute wrappers obtained earlier point at
	 * the replaced objects, not the new ones.
	 */
	public void addAttributeBefore(String pName, String pValue,String pBefore){
		boolean isadded = false;
		ArrayList aList = new ArrayList();
		pBefore = (pBefore ==null) ? "" : pBefore;
		//trim down the null character
		pBefore = pBefore.trim();
		Attribute temp = new Attribute(pName, pValue);
		List atts =	this.element.getAttributes();
		for(int i =0; i<atts.size(); i++){
			Attribute att = (Attribute)atts.get(i);
			Attribute tt = new org.jdom.Attribute(att.getName().trim(), att.getValue().trim()); 
		    if(att.getName().trim().equalsIgnoreCase(pBefore)){
			   aList.add(temp);
			   aList.add(tt);
			   isadded = true;
		    }else{
				aList.add(tt);
		    }
		}
		
		if(!isadded)   aList.add(temp);
		this.element= this.element.setAttributes(aList);
	}
		
		
	
	/**
	 * Same rebuild as addAttributeBefore, but the new attribute goes right after the match: for a,
	 * b, c and pAfter "b" the result is a, b, new, c.
	 */
	public void addAttributeAfter(String pName, String pValue,String pAfter){
		boolean isadded = false;
		ArrayList aList = new ArrayList();
		pAfter = (pAfter ==null) ? "" : pAfter;
	    //trim down the null character
	    pAfter = pAfter.trim();
		Attribute temp = new Attribute(pName, pValue);
		List atts =	this.element.getAttributes();
		for(int i =0; i<atts.size(); i++){
			Attribute att = (Attribute)atts.get(i);
			org.jdom.Attribute tt = new org.jdom.Attribute(att.getName().trim(), att.getValue().trim()); 
			if(att.getName().trim().equalsIgnoreCase(pAfter)){
				aList.add(tt);
				aList.add(temp);
				isadded = true;
			}else{
				aList.add(tt);
			}	
		}
		
		if(!isadded)   aList.add(temp);
		this.element= this.element.setAttributes(aList);
	}
	

	public XMLAttribute getAttribute(String pName){
		Attribute attribute= element.getAttribute(pName);
		return (attribute==null)?null:new XMLAttribute(attribute);
	}


	public String getAttributeValue(String pName){
		XMLAttribute attribute=getAttribute(pName);
		return (attribute==null)?null:attribute.getValue();
	}
	
	public List<XMLAttribute> getAttributes(){
		ArrayList<XMLAttribute> result=new ArrayList<XMLAttribute>();
		List attributes=element.getAttributes();
		if(attributes==null) return result;
		
		for(int i=0;i<attributes.size();i++){
			Attribute attribute=(Attribute)attributes.get(i);
			XMLAttribute wrapped=new XMLAttribute(attribute);
			result.add(wrapped);
		}
		return result;
	}
	
	public boolean removeAttribute(String pName){
		return element.removeAttribute(pName);
	}	

	/**
	 * Attaches pElement's own JDOM element, not a copy, so it shows up in this tree and later
	 * edits through pElement appear here.
	 */
	public void addChild(XMLElement pElement){
		element.addContent(pElement.getElement());
	}

	public void addChild(String pName){	  
		element.addContent(new Element(pName));
	}
	
	public XMLElement getChild(String pName){
		Element child=element.getChild(pName);
		return (child==null)?null:new XMLElement(child);
	}
	
	/**
	 * Only direct children named pName are returned, each in a new wrapper over the live element.
	 */
	public List<XMLElement> getChildren(String pName){
		ArrayList<XMLElement> result=new ArrayList<XMLElement>();
		List children=element.getChildren(pName);
		if(children==null) return result;
	    for(int i=0;i<children.size();i++){
	    	Element child=(Element)children.get(i);
	    	XMLElement wrapped=new XMLElement(child);
	    	result.add(wrapped);
	    }
		return result;
	}
	
	public List<XMLElement> getChildren(){
		ArrayList<XMLElement> result=new ArrayList<XMLElement>();
		List children=element.getChildren();
		if(children==null) return result;
		for(int i=0;i<children.size();i++){
			Element child=(Element)children.get(i);
			XMLElement wrapped=new XMLElement(child);
			result.add(wrapped);
		}
		return result;
	}	
	
	public boolean removeChild(String pName){
		return element.removeChild(pName);
	}
	
	public boolean removeChild(XMLElement pElement){
		return element.removeContent(pElement.getElement());
	}
	
	public boolean removeChildren(String pName){
		return element.removeChildren(pName);
	}
	
	/**
	 * Detaches all content, text included, not just child elements, and returns the removed nodes
	 * as JDOM objects.
	 */
	public List<?> removeChildren(){
		return element.removeContent();
	}
	
	
	public String toString(){
		return element.toString();
	}
	
	/**
	 * Each call wraps the owning JDOM Document in a new XMLObject, and a detached element gives
	 * null.
	 */
	public XMLObject getXMLObject(){
		Document document=element.getDocument();
		return (document==null)?null:new XMLObject(document);
	}
	
	public String getName(){
		return element.getName();
	}
	
	public XMLElement getParent(){
		Element parent = element.getParentElement();
		return (parent==null)?null:new XMLElement(parent);
	}
	
	public String getText(){
		return element.getText();
	}
	
	public String getTextTrim(){
		return element.getTextTrim();
	}
	
	public boolean isRootElement(){
		return element.isRootElement();
	}
	
	public void setText(String pText){				
		element.setText(pText);
	}	

	/**
	 * Fails with a RuntimeException rather than adding the attribute when it is absent. The value
	 * is written through the live wrapper returned by getAttribute.
	 */
	public void setAttributeValue(String pName,String pValue){
		XMLAttribute attribute=getAttribute(pName);
		
		if (attribute==null) throw new RuntimeException("Attribute "+pName+" Not Found!!!");
		
		attribute.setValue(pValue);	
	}	
	
	/**
	 * Deep-copies the JDOM element, and the copy has no parent.
	 */
	public Object clone(){
		return new XMLElement((Element)element.clone());
	}	
	
	
	protected Element getElement(){
		return element;
	}

}
