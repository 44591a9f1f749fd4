/*
 * Reads an XML stream with a pull parser. The text of merchantId, merchantOrderId and
 * merchantOrderTime elements is stored into a GetValue object and logged. The object is printed at
 * the end and not returned.
 */
package com.ralmelix.pay.help;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class Xmlpar {
	private static final String TAG = "Mymessage";
	public void XMLparser(InputStream instr) throws Exception {
		GetValue value = new GetValue();
		//创建XmlPullParser，用于解析XML流
		XmlPullParser parser = Xml.newPullParser();
		
		//为Pull解析器设置要解析的XML数据
		parser.setInput(instr,"UTF-8");
		// Loops event by event until END_DOCUMENT; only START_TAG events are examined.
		int event = parser.getEventType();
		while(event != XmlPullParser.END_DOCUMENT){
			switch(event){
			case XmlPullParser.START_TAG:
					if("merchantId".equals(parser.getName())){
						// nextText() leaves the parser on the element's END_TAG, so the later name
						// checks in this case do not match again, and parser.next() then moves
						// past it.
						value.setMerchantId(parser.nextText());
						Log.d(TAG, "______-___________"+value.getMerchantId() );
					}
					
					if("merchantOrderId".equals(parser.getName())){
						value.setMerchantOrderId(parser.nextText());
						Log.d(TAG, "______-___________"+value.getMerchantOrderId() );
					}
					if("merchantOrderTime".equals(parser.getName())){
						value.setMerchantOrderTime(parser.nextText());
						Log.d(TAG, "______-___________"+value.getMerchantOrderTime() );
					}
					break;
			case XmlPullParser.END_TAG:
					break;
				
			}
			event = parser.next();
		}
		System.out.println(value);
	}

}
