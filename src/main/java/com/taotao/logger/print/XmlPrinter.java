/*
 * Pretty-prints XML for the log by running it through an identity Transformer with indenting on,
 * then passes it, below its prefix line, to MessagePrinter.
 */
package com.taotao.logger.print;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XmlPrinter {

    /**
     * Prints the XML indented under the prefix line; text that isn't XML prints as it is.
     */
    public static void printXml(int level, String tag, String xml, String prefix) {
        String message;
        try {
            StringWriter writer = new StringWriter();
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // OutputKeys.INDENT only turns indenting on and leaves the width to the
            // implementation. This Apache property sets the width to two spaces.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(writer));
            // By default the output begins with an XML declaration followed directly by the root
            // element. Breaking the line after the first '>' puts the root on a line of its own.
            message = writer.toString().replaceFirst(">", ">\n");
        } catch (TransformerException e) {
            message = xml;
        }
        MessagePrinter.printDefault(level, tag, prefix + "\n" + message);
    }
}
