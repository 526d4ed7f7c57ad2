/*
 * SAX handler that collects the text of bank_name, otp and mmid elements into three lists. Text
 * inside those elements accumulates in one shared builder, which is cleared at each of their end
 * tags. Bank names are appended as whole strings when their end tag arrives. Each otp or mmid
 * value instead overwrites a pre-filled slot chosen by a counter that advances at its start tag.
 * Callers read the lists through the getters after parsing finishes.
 */
package com.jaldeza.apps.irctcticketbooking;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParseClass extends DefaultHandler {
		
	/**
	 * The counters start at -1, so the first otp or mmid start tag moves to slot 0 and the second
	 * to slot 1.
	 */
	int otp_index=-1, mmid_index=-1;
	
	StringBuilder builder = new StringBuilder();
	private boolean bank_name, otp_value, mmid_value;
	ArrayList<String> banknamelist= new ArrayList<String>();
	ArrayList<String> otp_list= new ArrayList<String>();
	ArrayList<String> mmid_list= new ArrayList<String>();
	
	/**
	 * Fills ten slots with "1" in each list, so any slot the parse never reaches keeps "1".
	 * Example: with three otp elements, slots 0–2 hold parsed values and slots 3–9 stay "1".
	 */
	ParseClass()
	{
		// pre-fill the lists so values can be replaced by index while parsing
		for(int i = 0; i < 10; i++)
		{
			otp_list.add("1");
			mmid_list.add("1");
		}
	}


			
			@Override
			public void startDocument() throws SAXException
			{
				super.startDocument();
			}


			@Override
			public void endDocument() throws SAXException {
				super.endDocument();
				
			}
			
			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				super.endElement(uri, localName, qName);
				if(qName.equals("bank_name"))
				{
					bank_name =false;
					// The name is taken whole here, however many chunks its text came in.
					banknamelist.add(builder.toString());
					builder.delete(0, builder.length());
				}
				if(qName.equals("otp"))
				{
					otp_value =false; 
					builder.delete(0, builder.length());
				}
				if(qName.equals("mmid"))
				{
					mmid_value =false;
					builder.delete(0, builder.length());
				}
				
			}
			
			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				super.startElement(uri, localName, qName, attributes);
				if(qName.equals("bank_name"))
				{
					bank_name =true;
				}
				if(qName.equals("otp"))
				{
					otp_value =true;
					otp_index++;
				}
				 if(qName.equals("mmid"))
				{
					 mmid_value =true;
					 mmid_index++;
				}
				
			}
			
			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				super.characters(ch, start, length);
				// Text is recorded only while one of the three flags is set; text outside those
				// elements never reaches the builder.
				if(bank_name)
				{
					String str= new String(ch, start, length);
					builder.append(str);
				}
				if(otp_value)
				{ 
					String str= new String(ch, start, length);
					builder.append(str);
					// Each chunk replaces the slot with everything built so far. Text delivered as
					// "12" and then "34" leaves "12" and then "1234", so the slot ends up whole.
					otp_list.remove(otp_index);
					otp_list.add(otp_index,builder.toString());
				}
				if(mmid_value)
				{
					String str= new String(ch, start, length);
					builder.append(str);
					mmid_list.remove(mmid_index);
					mmid_list.add(mmid_index,builder.toString());
				}
				
			}
			
			/**
			 * Returns the handler's own list, not a copy, so changes by the caller show up here.
			 */
			public ArrayList<String> getOtpList()
			{
				return otp_list;
			}
			
			public ArrayList<String> getBankList()
			{
				return banknamelist;
			}
			
			public  ArrayList<String> getMmidList()
			{
				return mmid_list;
			}
			
			
}
//------------------------------------------------------------------------------------------------------
