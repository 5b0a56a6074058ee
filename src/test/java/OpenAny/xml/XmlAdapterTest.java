package OpenAny.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import OpenAny.xml.adapter.Data2XML;
import OpenAny.xml.adapter.ElementData;
import OpenAny.xml.adapter.IllegalAddException;
import OpenAny.xml.adapter.IllegalDataException;
import OpenAny.xml.adapter.XML2Data;
import java.io.ByteArrayInputStream;
import org.junit.Test;

public class XmlAdapterTest {

    @Test
    public void requestIsPrintedInGb2312AndReadBack() throws Throwable {
        ElementData parameters = new ElementData(" Parameters ");
        ElementData parameter = new ElementData("Parameter");
        parameter.addAttribute(" Mobile_Phone ", " 13800000000 ");
        parameter.addAttribute("message", "你好");
        parameters.addElementData(parameter);

        String xml = XMLOutputter.outputString(Data2XML.buildXMLObject(parameters, Data2XML.Lower), "GB2312");
        assertTrue(xml, xml.contains("encoding=\"GB2312\""));
        assertTrue(xml, xml.contains("<parameter mobile_phone=\"13800000000\" message=\"你好\""));

        XMLObject read = XMLBuilder.getXMLByStream(new ByteArrayInputStream(xml.getBytes("GB2312")));
        ElementData back = XML2Data.decodeXMLObject(read);
        assertEquals("parameters", back.getName());
        assertEquals("你好", back.getElementData("PARAMETER").getAttributeValue("Message"));
        // A reply already decoded to a string keeps its text, whatever its declaration names.
        back = XML2Data.decodeXMLObject(XMLBuilder.getXMLByString(xml));
        assertEquals("你好", back.getElementData("parameter").getAttributeValue("message"));
        assertEquals("1", XML2Data.decodeXMLObject("<a><b v=' 1 '/></a>").getElementData("b").getAttributeValue("v"));
    }

    @Test
    public void illegalNamesAndSecondParentsAreRefused() {
        ElementData a = new ElementData("a");
        ElementData b = new ElementData("b");
        a.addElementData(b);
        try {
            new ElementData("c").addElementData(b);
            fail("a second parent");
        } catch (IllegalAddException expected) {
        }
        try {
            a.addElementData(a);
            fail("itself as child");
        } catch (IllegalAddException expected) {
        }
        try {
            new ElementData("   ");
            fail("a blank name");
        } catch (IllegalDataException expected) {
        }
        try {
            a.addAttribute("id", "1");
            a.addAttribute("ID", "2");
            fail("a repeated attribute");
        } catch (IllegalDataException expected) {
        }
        try {
            Data2XML.buildElement(a, "Camel");
            fail("an unknown case sign");
        } catch (IllegalDataException expected) {
        }
    }
}
