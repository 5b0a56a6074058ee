/*
 * Builds XML request strings for a set of mobile service calls, sends them by HTTP POST and turns
 * the XML replies into business objects. Each requestOf method fills a parameter element and hands
 * it to getRequestString, which wraps it with a fixed security block, client and route details, a
 * timestamp and a random call id through getRequest, then serializes it. The caller sends that
 * string with receiveDataByBytes, whose callback gets the raw reply. That reply then goes to
 * valueOfRequest with the constant matching the request sent. lastError and lastErrorCode are
 * static state that every valueOfRequest call overwrites, so they describe only the most recent
 * reply.
 */
package com.tordenor.net;

import OpenAny.xml.XMLBuilder;
import OpenAny.xml.XMLElement;
import OpenAny.xml.XMLObject;
import OpenAny.xml.XMLOutputter;
import OpenAny.xml.adapter.Data2XML;
import OpenAny.xml.adapter.ElementData;

import android.annotation.SuppressLint;
import android.util.Log;

import com.zenravio.app.t.Consta;
import com.tordenor.bo.FinacialCalendarBO;
import com.tordenor.bo.FinancialNewBO;
import com.tordenor.bo.MessageBO;
import com.tordenor.bo.PrivilegeBO;
import com.tordenor.bo.TradeStrategyBO;
import com.tordenor.bo.VersionBO;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ClientCenter {

	/**
	 * Every request is POSTed to this endpoint; CONTENT_CODE is the charset used to serialize the
	 * XML, to encode the body and to decode the reply.
	 */
	public static final String URL = "http://service.example:8080/PS/Service";
	public static final String CONTENT_CODE = "GB2312";
	private static final String ROUTE_CODE = "Web";
	private static final String ROUTE_NOTE = ROUTE_CODE+"服务器";

	/**
	 * These values pick the parsing branch in valueOfRequest, so the one passed there must match
	 * the request that produced the reply.
	 */
	public static final int PWD = 0;
	public static final int LOGIN = 1;
	public static final int STRATEGY_INFO = 2;//获取交易策略信息
	public static final int CALENDAR_INFO = 3;//获取财经日历信息
	public static final int NEWS_INFO = 4;//获取财经要闻
	public static final int VERSION_INFO = 5;//获取版本信息
	public static final int PUSH_LEVEL = 6;//更新推送级别信息
	public static final int LEAVE_MESSAGE = 7;//用户留言
	public static final int GET_MESSAGE = 8;//获取用户留言

	/**
	 * Shared by every timestamp; the pattern yields 23 characters, e.g. 2020-01-02 03:04:05.006.
	 */
	private static SimpleDateFormat YMDHMSsss_formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
	/**
	 * Filled lazily by getRequestString and then reused for all later requests.
	 */
	private static String localIP = "";

	/**
	 * Written by valueOfRequest: cleared on a success reply, filled from the reply head on a
	 * failure reply, or from the exception on a parse error.
	 */
	private static String lastError = "";//最后错误信息
	private static String lastErrorCode = "";//最后错误代码
	
	public static String requestOfGetPassword(String mobile,String spid,String saleid){

		ElementData parameters = new ElementData("parameters");
		ElementData parameter = new ElementData("parameter");
		parameter.addAttribute("mobile_phone", mobile);
		parameter.addAttribute("spid", spid);
		parameter.addAttribute("saleid", saleid);
		parameters.add(parameter);
		return getRequestString("com.tordenor.bl.MobileCommunication", "get_password", parameters);
	}
	
	public static String requestOfLogin(String mobile , String password){

		ElementData parameters = new ElementData("parameters");
		ElementData parameter = new ElementData("parameter");
		parameter.addAttribute("mobile_phone", mobile);
		parameter.addAttribute("password", password);
		parameters.add(parameter);
		return getRequestString("com.tordenor.bl.MobileCommunication", "login", parameters);
	}

	/**
	 * Reads the current user from Consta.USER, which must be set before this and the other
	 * session-based requests, since its getters are called without a null check.
	 */
	public static String requestOfUpdatePushLevel(String pushLevel){

		ElementData parameters = new ElementData("parameters");
		ElementData parameter = new ElementData("parameter");
		parameter.addAttribute("mobile_phone", Consta.USER.getMobile());
		parameter.addAttribute("password", Consta.USER.getPassword());
		parameter.addAttribute("session_id", Consta.USER.getSessionID());
		parameter.addAttribute("push_level", pushLevel);
		parameters.add(parameter);
		return getRequestString("com.tordenor.bl.MobileCommunication", "update_push_level", parameters);
	}
	
	/**
	 * 交易策略信息
	 * @return
	 */
	public static String requestOfGetTradeStrategyInfo(int symbol,String date,String afterTime,int pagesize,int page){

		// The symbol is sent as its decimal text, and the paging numbers likewise, e.g. page 2
		// becomes "2".
		ElementData parameters = new ElementData("parameters");
		ElementData parameter = new ElementData("parameter");
		parameter.addAttribute("mobile_phone", Consta.USER.getMobile());
		parameter.addAttribute("password", Consta.USER.getPassword());
		parameter.addAttribute("session_id", Consta.USER.getSessionID());
		parameter.addAttribute("symbol", symbol+"");
		parameter.addAttribute("date", date);
		parameter.addAttribute("after_time", afterTime);
		parameter.addAttribute("page_size", String.valueOf(pagesize));
		parameter.addAttribute("page", String.valueOf(page));
		parameters.add(parameter);
		return getRequestString("com.tordenor.bl.MobileCommunication", "get_strategy_info", parameters);
	}
	
	/**
	 * 金融日历信息
	 * @return
	 */
	public static String requestOfGetFinancialCalendars(String date,String afterTime,int pagesize,int page){

		ElementData parameters = new ElementData("parameters");
		ElementData parameter = new ElementData("parameter");
		parameter.addAttribute("mobile_phone", Consta.USER.getMobile());
		parameter.addAttribute("password", Consta.USER.getPassword());
		parameter.addAttribute("session_id", Consta.USER.getSessionID());
		parameter.addAttribute("date", date);
		parameter.addAttribute("after_time", afterTime);
		parameter.addAttribute("page_size", String.valueOf(pagesize));
		parameter.addAttribute("page", String.valueOf(page));
		parameters.add(parameter);
		return getRequestString("com.tordenor.bl.MobileCommunication", "get_financial_calendars", parameters);
	}
	
	public static String requestOfGetVersionInfo(){

		// An attribute-less parameter element is still added, so the parameters block always has
		// one child.
		ElementData parameters = new ElementData("parameters");
		ElementData parameter = new ElementData("parameter");
		parameters.add(parameter);
		return getRequestString("com.tordenor.bl.MobileCommunication", "get_version_info", parameters);
	}
	
	public static String requestOfLeaveMessage(String message){

		// Unlike the other session requests, this one sends mobile and session id but no password.
		ElementData parameters = new ElementData("parameters");
		ElementData parameter = new ElementData("parameter");
		parameter.addAttribute("mobile_phone", Consta.USER.getMobile());
		parameter.addAttribute("session_id", Consta.USER.getSessionID());
		parameter.addAttribute("message", message);
		parameters.add(parameter);
		return getRequestString("com.tordenor.bl.MobileCommunication", "leave_message", parameters);
	}
	
	public static String requestOfGetMessage(int pagesize,int page){

		// Only paging is sent; no user identity is included.
		ElementData parameters = new ElementData("parameters");
		ElementData parameter = new ElementData("parameter");
		parameter.addAttribute("page_size", pagesize+"");
		parameter.addAttribute("page", page+"");
		parameters.add(parameter);
		return getRequestString("com.tordenor.bl.MobileCommunication", "get_message", parameters);
	}

	/**
	 * 财经要闻
	 * @return
	 */
	public static String requestOfGetFinancialNews(String date,String afterTime,int pagesize,int page){

		ElementData parameters = new ElementData("parameters");
		ElementData parameter = new ElementData("parameter");
		parameter.addAttribute("mobile_phone", Consta.USER.getMobile());
		parameter.addAttribute("password", Consta.USER.getPassword());
		parameter.addAttribute("session_id", Consta.USER.getSessionID());
		parameter.addAttribute("date", date);
		parameter.addAttribute("after_time", afterTime);
		parameter.addAttribute("page_size", String.valueOf(pagesize));
		parameter.addAttribute("page", String.valueOf(page));
		parameters.add(parameter);
		return getRequestString("com.tordenor.bl.MobileCommunication", "get_financial_news", parameters);
	}

	/**
	 * 从请求字符串中获取值
	 * @param resultStr
	 * @param resultType
	 * @return Object
	 * @see:处理方式 resultType: ClientCenter.PWD  ClientCenter.LOGIN
	 */
	public static Object valueOfRequest(String resultStr , int resultType ){
		// Stays null on any failure, so a null result means the caller should read getLastError.
		Object value = null;
		XMLElement returnInfo;
		try {
			returnInfo = XMLBuilder.getXMLByString(resultStr).getRootElement();
			XMLElement headXML = returnInfo.getChild("head");
			// A reply with no head element or no result attribute throws here and ends in the
			// catch below with a null result.
			String result = headXML.getAttributeValue("result").trim();
			
			// The comparison ignores case and surrounding spaces, so " SUCCESS " also counts as
			// success.
			if(result.equalsIgnoreCase("success")){//请求成功
				setLastError("");
				setLastErrorCode("");
				// Unknown types fall to default and yield true, so a wrong type constant silently
				// reports success.
				switch (resultType) {
				case PWD://获取密码

					value = true;

					break;
				case LOGIN://登录

					XMLElement dataXML = returnInfo.getChild("data");
					String sID = dataXML.getAttributeValue("session_id");
					// A missing or non-numeric valid_day makes parseInt throw, which turns the
					// whole login result into null.
					int validDay = Integer.parseInt(dataXML.getAttributeValue("valid_day"));
					PrivilegeBO bo = new PrivilegeBO();
					bo.setSessionID(sID);
					bo.setValidDay(validDay);
					bo.setSymbolLevel(dataXML.getAttributeValue("symbol_level"));
					bo.setPushLevel(dataXML.getAttributeValue("push_level"));
					value = bo;
					break;
				case STRATEGY_INFO://获取交易策略信息
					
					dataXML = returnInfo.getChild("data");
					
					ArrayList<TradeStrategyBO> tradeBOs = new ArrayList<TradeStrategyBO>();
					// A data element with no children gives an empty list rather than null; each
					// child becomes one TradeStrategyBO in reply order.
					List<XMLElement> tradeInfoXMLs = dataXML.getChildren();
					
					for (int i = 0; i < tradeInfoXMLs.size(); i++) {
						
						XMLElement tempTradeInfoXML = tradeInfoXMLs.get(i);
						// The info type attribute is parsed as an int, so one bad row discards the
						// whole list through the catch.
						TradeStrategyBO tempTradeBO = new TradeStrategyBO(tempTradeInfoXML
								.getAttributeValue("symbol"),tempTradeInfoXML
								.getAttributeValue("trade_stragety_date"), tempTradeInfoXML
								.getAttributeValue("trade_stragety_time"), tempTradeInfoXML
								.getAttributeValue("trade_stragety_info"), 
								Integer.parseInt(tempTradeInfoXML.getAttributeValue("trade_stragety_info_type")));
						tradeBOs.add(tempTradeBO);
					}
					value = tradeBOs;
					
					break;
				case CALENDAR_INFO://获取财经日历信息
					
					dataXML = returnInfo.getChild("data");
					
					ArrayList<FinacialCalendarBO> finacialCalendarBOs = new ArrayList<FinacialCalendarBO>();
					List<XMLElement> finacialCalXMLs = dataXML.getChildren();
					
					for (int i = 0; i < finacialCalXMLs.size(); i++) {
						
						XMLElement tempFinacialCalXML = finacialCalXMLs.get(i);
						FinacialCalendarBO tempFinacialCalendarBO = new FinacialCalendarBO(tempFinacialCalXML
								.getAttributeValue("finacial_calendar_id"),tempFinacialCalXML
								.getAttributeValue("finacial_calendar_date"), tempFinacialCalXML
								.getAttributeValue("finacial_calendar_time"), tempFinacialCalXML
								.getAttributeValue("finacial_calendar_info"));
						finacialCalendarBOs.add(tempFinacialCalendarBO);
					}
					value = finacialCalendarBOs;
					
					break;
				case NEWS_INFO://获取财经要闻
					
					dataXML = returnInfo.getChild("data");
					
					 ArrayList<FinancialNewBO> finacialNewBOs = new ArrayList<FinancialNewBO>();
					 List<XMLElement> finacialNewInfoXMLs = dataXML.getChildren();
					
					for (int i = 0; i < finacialNewInfoXMLs.size(); i++) {
						
						XMLElement tempNewInfoXML = finacialNewInfoXMLs.get(i);
						FinancialNewBO tempNewBO = new FinancialNewBO(tempNewInfoXML
								.getAttributeValue("finacial_new_date"), tempNewInfoXML
								.getAttributeValue("finacial_new_time"), tempNewInfoXML
								.getAttributeValue("finacial_new_info"));
						finacialNewBOs.add(tempNewBO);
					}
					value = finacialNewBOs;
					
					break;
				case VERSION_INFO://获取版本信息
					
					dataXML = returnInfo.getChild("data");
					value = new VersionBO(dataXML.getAttributeValue("version"), dataXML.getAttributeValue("url"));
					
					break;
				case PUSH_LEVEL://更新推送级别信息
					value = true;
					break;
				case LEAVE_MESSAGE:
					value = true;
					break;
				case GET_MESSAGE:
					dataXML = returnInfo.getChild("data");
					
					ArrayList<MessageBO> messageBOs = new ArrayList<MessageBO>();
					List<XMLElement> messageXMLs = dataXML.getChildren();
					
					for (int i = 0; i < messageXMLs.size(); i++) {
						
						XMLElement tempMessageXML = messageXMLs.get(i);
						MessageBO tempMessageBO = new MessageBO(tempMessageXML
								.getAttributeValue("user"),tempMessageXML
								.getAttributeValue("time"), tempMessageXML
								.getAttributeValue("message"));
						messageBOs.add(tempMessageBO);
					}
					value = messageBOs;
					break;
				default:
					value = true;
					break;
				}
			}else {
				// Failure replies must carry both error_reason and error_code; if either is
				// missing, the trim throws and the catch records the exception text instead.
				setLastError(headXML.getAttributeValue("error_reason").trim());
				setLastErrorCode(headXML.getAttributeValue("error_code").trim());
				
				value = null;
			}
		} catch (Throwable e1) {
			// Catching Throwable means parse errors, missing elements and number errors all end as
			// a null result with lastError set to the exception's text.
			e1.printStackTrace();
			setLastError(String.valueOf(e1));
			setLastErrorCode("");
			value = null;
		}
		return value;
	}
	
	
	/**
	 * 获取请求字符串
	 * @param bl
	 * @param function
	 * @param parameters
	 * @return 请求 string
	 */
	private static String getRequestString(String bl,String function ,ElementData parameters){
		
		ElementData security = null;
		ElementData login1 = null;
		ElementData login2 = null;
		
		{
			// 构建 <security></security>
			security = new ElementData("security");
			// 构建<login name="operator" user="operator" password="operator"/>
			login1 = new ElementData("login");
			// The security block is the same on every request; it is rebuilt on each call, not
			// cached.
			login1.addAttribute("name", "operator");
			login1.addAttribute("user", "operator");
			login1.addAttribute("password", "operator");
			login2 = new ElementData("login");
			login2.addAttribute("name", "customer");
			login2.addAttribute("user", "customer");
			login2.addAttribute("password", "customer");
			security.add(login1);
			security.add(login2);
		}
		
		// 获取本机IP
		if(localIP.equalsIgnoreCase("")){
			try {
				// Cached only after a successful lookup; on failure localIP stays empty, the
				// lookup is retried on the next call, and getRequest substitutes placeholder text.
				localIP = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
		
		// The remote name is always "mobilephone" and the remote date is the current time.
		XMLObject requestinfo = getRequest("mobilephone", localIP , getTimeByYMDHMSsss(), security, bl,function, parameters);
		// 由XML树转换成字符串
		String xmlString = null;
		try {
			// If serialization fails, the error is only printed and null is returned to the
			// caller.
			xmlString = XMLOutputter.outputString(requestinfo,CONTENT_CODE);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return xmlString;
	}
	
	/**
	 * <b>说明：请求调用（XMLObject类型）</b><br>
	 * 
	 * <pre>
	 * 程序说明：XML树结构数据信息
	 * &lt;request call_uuid="..."&gt;<br>
	 * 	&lt;client&gt;<br>
	 * 	&lt;remote/&gt;&lt;route/&gt;<br>
	 * 	&lt;/client&gt;<br>
	 * 	&lt;security/&gt;<br>
	 * 	&lt;service/&gt;<br>
	 * 	&lt;parameters/&gt;<br>
	 * &lt;/request&gt;
	 * </pre>
	 * 
	 * @param pRemoteName
	 *            远程名称
	 * @param pRemoteIP
	 *            远程IP
	 * @param pRemoteDate
	 *            远程时间
	 * @param pSecurity
	 *            登录信息
	 * @param pServiceBL
	 *            调用的业务逻辑类
	 * @param pServiceFunction
	 *            调用的业务逻辑类的方法
	 * @param pParaList
	 *            调用方法的参数
	 * @return 请求调用（XMLObject类型）
	 */
	@SuppressLint("DefaultLocale")
	private static final XMLObject getRequest(String pRemoteName, String pRemoteIP, String pRemoteDate,
			ElementData pSecurity, String pServiceBL, String pServiceFunction, ElementData pParaList) {

		// Blank or null values are replaced with descriptive placeholder text, so these attributes
		// are never empty in the request.
		if (pRemoteName == null || pRemoteName.trim().length() == 0)
			pRemoteName = "remote_name is null or \"\"";
		if (pRemoteIP == null || pRemoteIP.trim().length() == 0)
			pRemoteIP = "remote_ip is null or \"\"";
		if (pRemoteDate == null || pRemoteDate.trim().length() == 0)
			pRemoteDate = "remote_date is null or \"\"";

		if (pServiceBL == null || pServiceBL.trim().length() == 0)
			pServiceBL = "service_bl is null or \"\"";
		if (pServiceFunction == null || pServiceFunction.trim().length() == 0)
			pServiceFunction = "service_function is null or \"\"";

		// 构建 Remote 对象
		XMLElement remote = new XMLElement("remote");
		remote.addAttribute("name", pRemoteName);
		remote.addAttribute("ip", pRemoteIP);
		remote.addAttribute("date", pRemoteDate);

		// 构建 Route 对象
		XMLElement route = new XMLElement("route");
		route.addAttribute("code", ROUTE_CODE);
		route.addAttribute("note", ROUTE_NOTE);
		String ip;
		try {
			// Unlike localIP, this lookup runs on every request; on failure the exception message
			// is stored as the route ip.
			ip = InetAddress.getLocalHost().getHostAddress();
		} catch (Exception ex) {
			ip = ex.getMessage();
		}
		route.addAttribute("ip", ip);
		route.addAttribute("date", getTimeByYMDHMSsss());

		// 构建 Client 对象
		XMLElement client = new XMLElement("client");
		client.addChild(remote);
		client.addChild(route);

		// 构建 Security 对象
		XMLElement security = Data2XML.buildElement(pSecurity, "Lower");

		// 构建 Service 对象
		XMLElement service = new XMLElement("service");
		service.addAttribute("bl", pServiceBL);
		service.addAttribute("function", pServiceFunction);
		// 构建 Parameters 对象
		XMLElement parameters = Data2XML.buildElement(pParaList, "Lower");

		XMLElement xmlRoot = new XMLElement("request");
		// A fresh upper-case UUID per request identifies each call.
		xmlRoot.addAttribute("call_uuid", UUID.randomUUID().toString().toUpperCase());
		xmlRoot.addChild(client);
		xmlRoot.addChild(security);
		xmlRoot.addChild(service);
		// Children are added in the order client, security, service, parameters, matching the
		// layout in the javadoc above.
		xmlRoot.addChild(parameters);
		return new XMLObject(xmlRoot);
	}

	/**
	 * 当前时间
	 * 
	 * @return 当前时间
	 */
	private static String getTimeByYMDHMSsss() {
		Calendar calendar = Calendar.getInstance();
		String stringCalendar = YMDHMSsss_formatter.format(calendar.getTime());
		// Pads with trailing zeros to 23 characters; with a four-digit year the pattern already
		// produces that length, so the loop does not run.
		while (stringCalendar.length() < 23) {
			stringCalendar += "0";
		}
		return stringCalendar;
	}
	
	
	/**
	 * 获取最后错误信息
	 * @return String
	 */
	public static String getLastError() {
		// Holds the failure text from the last valueOfRequest call, or an empty string after a
		// success.
		return lastError;
	}
	/**
	 * 设置最后错误信息
	 * @param lastError
	 */
	public static void setLastError(String lastError) {
		ClientCenter.lastError = lastError;
	}
	

	/**
	 * 接收数据（转码，以byte数据方式发送）
	 * @param xml
	 * @param callback
	 */
	public static void receiveDataByBytes(String xml,Httpcallback callback){
		HttpURLConnection connection=null;
		try{  
            // Here the type is java.net.URL and the argument is the class's String constant of the
            // same name.
            URL url=new URL(URL);  
            connection=(HttpURLConnection) url.openConnection();  
            connection.setUseCaches(false);  
            connection.setRequestMethod("POST");  
            connection.setDoOutput(true);  
            OutputStream out =connection.getOutputStream();  
              
            // The whole XML is URL-encoded in GB2312 before being written, so the body holds the
            // percent-encoded form, not raw XML.
            out.write(java.net.URLEncoder.encode(xml, CONTENT_CODE).getBytes(CONTENT_CODE));  
            out.flush();  
            out.close();  
                        
            // For error HTTP statuses this call throws, which sends control to the catch and the
            // error callback.
            InputStream in= connection.getInputStream();  
            byte[] receive = new byte[1024];  
            int receiveCount = 0;  
            ByteArrayOutputStream baos1 = new ByteArrayOutputStream();  
            // Reads in 1024-byte chunks until the stream reports -1, collecting the full reply
            // before decoding it.
            while(-1 != (receiveCount = in.read(receive, 0, 1024)))  
            {  
                baos1.write(receive, 0, receiveCount);  
            }  
            // The reply bytes are decoded with the same GB2312 charset used for the request.
            String resultString=new String(baos1.toByteArray(),CONTENT_CODE);
            baos1.close();  
            in.close();  
            connection.disconnect();  
 
            //回调返回结果-不做处理
            callback.success(resultString);
            Log.i("MainActivity", "end");
            
        }  
        catch (Exception e) { 
        	if (connection!=null) connection.disconnect();
        	Log.i("MainActivity", String.valueOf(e));
            // Every failure, including a null xml or a bad status, reaches the caller only through
            // this callback; nothing is returned or thrown.
            callback.error(e);  
        }  
	}


	public static String getLastErrorCode() {
		// Holds the error code from the last failure reply; it is empty after a success or a parse
		// error.
		return lastErrorCode;
	}


	public static void setLastErrorCode(String lastErrorCode) {
		ClientCenter.lastErrorCode = lastErrorCode;
	}
}
