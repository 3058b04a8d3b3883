/*
 * Moves Eqim records into and out of JMS messages. parse logs text messages and turns byte
 * messages into an Eqim through EqimConverter. The two wrap methods write an Eqim as XML into a
 * message and add the ID, NetCode, ReportType and Host properties with persistent delivery.
 * getEqim and getEqims build Eqims from catalog JSON under src/test/resources, resolved relative
 * to the working directory. parse and the wrap methods log and swallow every exception.
 */
package cn.org.ralrivel.seis.convert.eqim.jms;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.seis.convert.eqim.Eqim;
import cn.org.ralrivel.seis.convert.eqim.EqimConverter;
import cn.org.ralrivel.seis.convert.eqim.JsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
import javax.jms.Message;
import javax.jms.TextMessage;

import org.apache.log4j.Logger;

public class MessageUtil {
	static Logger logger = Logger.getLogger(MessageUtil.class);

	public static void parse(Message message){
		 try {
		 logger.info("Get a message from: "+message.getJMSDestination());
		        if (message instanceof TextMessage) {
		        	
		            TextMessage mess = (TextMessage) message;
		            String str=mess.getText();
		            
		            logger.info("###TextMessage: \n"+str);
		        }else if (message instanceof BytesMessage) {
		        	BytesMessage tm =(BytesMessage) message;
		        	// The buffer holds the whole body, so a single readBytes call fills it.
		        	byte[] buf = new byte[(int) tm.getBodyLength()];
		        	tm.readBytes(buf);
		        	// Decoded with the platform default charset, the same one getBytes uses when
		        	// wrapBytesMessage writes the body.
		        	String xml=new String(buf);
		        	Eqim eqim=EqimConverter.xmlStr2obj(xml);
		        	logger.info(xml);
		        	logger.info(eqim);
		        }
		    } catch (Exception e) {
		        logger.warn(e.getMessage(), e);
		    }
	}
	
	
	public static Eqim getEqim(){
		
		JsonUtil jsonUtil = new JsonUtil();
		
		
		//--单个数据测试
		File file = new File("src/test/resources/catalog.json");
		String jsonStr = jsonUtil.file2str(file);
		Catalog c = jsonUtil.jsonStr2catalog(jsonStr);
		
		Eqim eqim = EqimConverter.catalog2Eqim(c);
		return eqim;
	}
	
	public List<Eqim> getEqims(){
		
		JsonUtil jsonUtil = new JsonUtil();
		
		//--多个数据测试
		List<Catalog> cataList = jsonUtil.parseCatalogs("src/test/resources/catalogs.json");
		
		List<Eqim> eqimList = new ArrayList<Eqim>();
		
		// If parseCatalogs returns null, this loop throws.
		for(Catalog c:cataList){
			eqimList.add(EqimConverter.catalog2Eqim(c));
		}
		
		return eqimList;
	}
	
	public static void wrapBytesMessage(BytesMessage bmsg, Eqim eqim){
		try {
			// Host is overwritten before serializing so that the XML and the Host property agree.
			// wrapTextMessage instead keeps the Eqim's own host.
			eqim.setHost("127.0.0.1");
			String xmlStr=EqimConverter.obj2xmlStr(eqim);
			logger.info(xmlStr);
			bmsg.setStringProperty("ID", eqim.getCatalog().getCata_id());
			bmsg.setStringProperty("NetCode", eqim.getCatalog().getNet_code());
			// Only the first byte of the auto flag is sent. An empty flag throws here, leaving the
			// message partly filled.
			bmsg.setByteProperty("ReportType", eqim.getCatalog().getAuto_flag().getBytes()[0]);
			bmsg.setStringProperty("Host", eqim.getHost());
			bmsg.writeBytes(xmlStr.getBytes());
			bmsg.setJMSDeliveryMode(DeliveryMode.PERSISTENT);
		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
		}
	}
	
	public static void wrapTextMessage(TextMessage txmsg, Eqim eqim){
		try {
			String text=EqimConverter.obj2xmlStr(eqim);
			
			txmsg.setText(text);
			txmsg.setStringProperty("ID", eqim.getCatalog().getCata_id());
			txmsg.setStringProperty("NetCode", eqim.getCatalog().getNet_code());
			txmsg.setByteProperty("ReportType", eqim.getCatalog().getAuto_flag().getBytes()[0]);
			txmsg.setStringProperty("Host", eqim.getHost());
			txmsg.setJMSDeliveryMode(DeliveryMode.PERSISTENT);
		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
		}
	}
}
