/*
 * Converts an ElementData tree into an XMLElement tree and can force element and attribute names
 * to lower or upper case; buildXMLObject wraps the converted root in an XMLObject. buildElement
 * first checks the case sign, then creates the element from the node's name, copies the attributes
 * in list order and recurses into each child in order, so the output has the same shape as the
 * input. Only names are changed; attribute values are copied as they are.
 */
package OpenAny.xml.adapter;

import OpenAny.xml.XMLElement;
import OpenAny.xml.XMLObject;

import java.util.List;

/**
 * XML 数据适配器
 */
public final class Data2XML {

    /**
     * 转换时标志参数
     */
    public final static String Lower = "Lower";

    /**
     * 转换时标志参数
     */
    public final static String Upper = "Upper";

    /**
     * 转换时标志参数
     */
    public final static String Origin = "Origin";

    /**
     * 将 ElementData 对象转换(build)成 XMLElement 对象 参数 pTransSign: Lower
     * 转换后的结点名或属性名的字符全部转换成小写 Upper 转换后的结点名或属性名的字符全部转换成大写 Origin
     * 转换后的结点名或属性名的字符和原ElementData中的结点名或属性名字符相同
     */
    public final static XMLElement buildElement(ElementData pElementData,
            String pTransSign) {
        // Checked on its own because every later comparison is called on pTransSign itself, and
        // this way a null gets this descriptive message.
        if (pTransSign == null) {
            throw new IllegalDataException("The TransSign(" + pTransSign
                    + ") is NULL! It must be \"Lower\",\"Upper\" or \"Origin\".");
        }
        XMLElement aXMLElement;
        // The sign is matched ignoring case, so "lower" and "LOWER" both pick Lower; a node named
        // "Item" then becomes "item".
        if (pTransSign.equalsIgnoreCase(Lower)) {
            aXMLElement = new XMLElement(pElementData.getName().toLowerCase());
        }
        else if (pTransSign.equalsIgnoreCase(Upper)) {
            aXMLElement = new XMLElement(pElementData.getName().toUpperCase());
        }
        else if (pTransSign.equalsIgnoreCase(Origin)) {
            aXMLElement = new XMLElement(pElementData.getName());
        }
        else {
            throw new IllegalDataException("The TransSign(" + pTransSign
                    + ") is illegal! It must be \"Lower\",\"Upper\" or \"Origin\".");
        }

        // getElementDatas returns the node itself, which is the list of its children.
        List<AttributeData> attrList = pElementData.getAttributes();
        List<ElementData> elementDataList = pElementData.getElementDatas();

        for (int i = 0; i < attrList.size(); i++) {
            AttributeData temp = attrList.get(i);
            // The sign was checked above, so exactly one of these branches runs for each
            // attribute.
            if (pTransSign.equalsIgnoreCase(Lower)) {
                aXMLElement.addAttribute(temp.getName().toLowerCase(), 
                                         temp.getValue());
            }
            else if (pTransSign.equalsIgnoreCase(Upper)) {
                aXMLElement.addAttribute(temp.getName().toUpperCase(), 
                                         temp.getValue());
            }
            else if (pTransSign.equalsIgnoreCase(Origin)) {
                aXMLElement.addAttribute(temp.getName(), 
                                         temp.getValue());
            }
        }
        for (int i = 0; i < elementDataList.size(); i++) {
            ElementData temp = elementDataList.get(i);
            // Each child is converted with the same sign and appended in list order.
            aXMLElement.addChild(buildElement(temp, pTransSign));
        }
        return aXMLElement;
    }

    /**
     * 将 ElementData 对象转换(build)成 XMLObject 对象
     */
    public final static XMLObject buildXMLObject(ElementData pElementData,
            String pTransSign) {
        XMLElement aXMLElement = buildElement(pElementData, pTransSign);
        return new XMLObject(aXMLElement);
    }

    
}
