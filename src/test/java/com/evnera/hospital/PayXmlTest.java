/*
 * Builds pay request XML with XmlDefinition.ReturnXml from the static merchant fields of
 * Ralmelix_Pay_Info. It then checks that Xmlpar reads those fields back, which it reports by
 * printing, and that the sign appears in the XML.
 */
package com.evnera.hospital;

import static org.junit.Assert.assertTrue;

import com.ralmelix.pay.help.Xmlpar;
import com.ralmelix.pay.info.Ralmelix_Pay_Info;
import com.ralmelix.pay.info.XmlDefinition;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Xmlpar reads the merchant fields of the pay request XML. */
@RunWith(RobolectricTestRunner.class)
public class PayXmlTest {

	@Test
	public void xmlparReadsTheMerchantFieldsReturnXmlWrites() throws Exception {
		// The XML is built from these static fields, so they are set before ReturnXml is called.
		Ralmelix_Pay_Info.merchantId = "898000000000002";
		Ralmelix_Pay_Info.merchantOrderId = "2024050109300001";
		Ralmelix_Pay_Info.merchantOrderTime = "20240501093000";
		String xml = XmlDefinition.ReturnXml("abc123", 3);

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is captured because the parser reports what it read by printing. The
		// finally block restores the old stream even if parsing throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			new Xmlpar().XMLparser(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		} finally {
			System.setOut(out);
		}
		String read = printed.toString("UTF-8");
		// The captured text is the assertion message, so a failure shows what the parser printed.
		assertTrue(read, read.contains("merchantId=898000000000002"));
		assertTrue(read, read.contains("merchantOrderId=2024050109300001"));
		assertTrue(read, read.contains("merchantOrderTime=20240501093000"));
		assertTrue(xml, xml.contains("<sign>abc123</sign>"));
	}
}
