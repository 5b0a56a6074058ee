/*
 * Turns parsed XML into ElementData trees and renders ElementData trees as indented text. Both
 * decodeXMLObject methods take the root XMLElement and hand it to decodeElement, which builds a
 * node, copies its attributes in order and recurses into each child, adding every built child to
 * its parent. testOutput and outString walk a tree in the same way and produce the same layout;
 * the first prints each line and the second returns the joined string. ElementData.toString relies
 * on outString.
 */
package OpenAny.xml.adapter;

import OpenAny.xml.XMLAttribute;
import OpenAny.xml.XMLBuilder;
import OpenAny.xml.XMLElement;
import OpenAny.xml.XMLObject;

import java.util.List;

public final class XML2Data {
	/**
	 * 将XML字符串转换成 ElementData 对象
	 * <p>
	 * @param pXMLString 被解析的XML字符串
	 * @return 由XML字符串生成的 ElementData 对象
	 * @throws Throwable 解析失败
	 */
	public final static ElementData decodeXMLObject(String pXMLString)
	throws Throwable {
		// Parsing is done by XMLBuilder, and any failure reaches the caller unchanged, hence the
		// throws Throwable.
		XMLObject resultXML = XMLBuilder.getXMLByString(pXMLString);
		XMLElement xmlroot = resultXML.getRootElement();
		return decodeElement(xmlroot);
	}
	
	/**
	 * 将XMLObject转换成 ElementData 对象
	 * @param pXMLObject
	 * @return 由XMLObject生成的 ElementData 对象
	 */
	public final static ElementData decodeXMLObject(
			XMLObject pXMLObject) {
		XMLElement xmlroot = pXMLObject.getRootElement();
		return decodeElement(xmlroot);
	}
	
	/**
	 * 将XMLElement转换成 ElementData 对象
	 * <p>
	 * @param pXMLElement 被转换的 XMLElement 对象
	 * @return ElementData 转换后的 ElementData 对象
	 */
	public final static ElementData decodeElement(
			XMLElement pXMLElement) {
        // The ElementData constructor trims the name and throws when it is blank.
        ElementData result = new ElementData(pXMLElement.getName());
			
			XMLAttribute temp_attr;
			XMLElement temp_XMLElement;
			ElementData temp_elem;
			
			List<XMLAttribute> attrList = pXMLElement.getAttributes();
			List<XMLElement> childList = pXMLElement.getChildren();

			for (int i = 0; i < attrList.size(); i++) {
				temp_attr = attrList.get(i);
				// Names and values are trimmed on the way in, and two attribute names equal
				// ignoring case cause an IllegalDataException.
				result.addAttribute(temp_attr.getName(),
						temp_attr.getValue());
			}
			for (int i = 0; i < childList.size(); i++) {
				temp_XMLElement = childList.get(i);
			    // A freshly decoded child has no parent, so addElementData accepts it.
			    temp_elem = decodeElement(temp_XMLElement);
			    result.addElementData(temp_elem);
			}
        return result;
    }
    
	/**
	 * 测试用->打印一个 ElementData 对象. System.out 输出流
	 * <p>
	 * @param pElementData 要打印的对象
	 * @param pIndent 缩进符号,如 "  "
	 */
    public final static void testOutput(ElementData pElementData, String pIndent) {
    	// A null node prints a message instead of throwing; a null indent is treated as "".
    	if (pElementData != null) {
    		if (pIndent == null) {
				pIndent = "";
			}
    		
    		String attr = pIndent+"<"+pElementData.getName();
    		AttributeData temp_attr;
    		ElementData temp_elem;
    		for (int i = 0; i < pElementData.getAttributes().size(); i++) {
				temp_attr = pElementData.getAttributes().get(i);
				attr = attr + " " + temp_attr.getName() + "="
				+ "\"" + temp_attr.getValue() + "\"";
			}
    		attr = attr + ">";
    		
    		// A node with no children goes on one line, for example <b x="1"></b>.
    		if (pElementData.size() == 0) {
    			attr = attr + "</"+pElementData.getName()+">";
    			System.out.println(attr);
    			return;
			}

    		System.out.println(attr);
    		for (int i = 0; i < pElementData.getElementDatas().size(); i++) {
				temp_elem = pElementData.getElementDatas().get(i);
				testOutput(temp_elem, pIndent + "  ");
			}
    		String end = pIndent+"</"+pElementData.getName()+">";
    		System.out.println(end);
    	} else { System.out.println("ElementData is null!!!"); }
    }
    
    /**
	 * 打印一个 ElementData 对象. 生成一个字符串
	 * <p>
	 * @param pElementData 要打印的对象
	 * @param pIndent 缩进符号,如 "  "
	 */
    public final static String outString(ElementData pElementData, 
    		String pIndent) {
    	if (pElementData != null) {
    		if (pIndent == null) {
				pIndent = "";
			}
    		
    		// Builds the same layout as testOutput; each level adds two spaces to the indent.
    		String attr = pIndent+"<"+pElementData.getName();
    		AttributeData temp_attr;
    		ElementData temp_elem;
    		for (int i = 0; i < pElementData.getAttributes().size(); i++) {
				temp_attr = pElementData.getAttributes().get(i);
				attr = attr + " " + temp_attr.getName() + "="
				+ "\"" + temp_attr.getValue() + "\"";
			}
    		attr = attr + ">";
    		
    		// A node with no children returns a single line with its open and close tags.
    		if (pElementData.size() == 0) {
    			attr = attr + "</"+pElementData.getName()+">";
    			return attr;
			}
    		String childString;
    		for (int i = 0; i < pElementData.getElementDatas().size(); i++) {
				temp_elem = pElementData.getElementDatas().get(i);
				// Children are joined with newlines; with indent "", a root a with one empty child
				// b gives "<a>", "  <b></b>" and "</a>".
				childString = outString(temp_elem, pIndent + "  ");
				attr = attr+"\n"+childString;
			}
    		String end = pIndent+"</"+pElementData.getName()+">";
    		
    		return attr+"\n"+end;
    	} else { return "ElementData is null!!!"; }
    }
}
