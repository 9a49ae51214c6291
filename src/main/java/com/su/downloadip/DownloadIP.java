/*
 * Resolves the IP server's host name, posts an XML request carrying the phone id, and parses the
 * XML reply into an ip and port, which are stored through DataSource together with a short list of
 * recently used ids. IPServerLogin drives the flow: it sets url through getIPByName, then calls
 * download up to five times while the server cannot be reached. download runs the HTTP exchange on
 * a worker thread and blocks the caller on the singleton's monitor until result is set. createCmd
 * and parseResult share the document field, and parseResult writes ip and port on success.
 */
package com.su.downloadip;

import android.util.Log;

import com.example.smarthouse.R;
import com.su.base.ApplicationManager;
import com.su.data.DataSource;
import com.su.data.IpPortInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * 如何获取服务器辖的IP?
 * <p>1. 构造http命令</p>
 * <p>2. 提交**http**请求</p>
 * <p>3. 处理**http**的响应</p>
 *
 */
public class DownloadIP {

	private String TAG = "DownloadIP";

	private static DownloadIP instance = null;

	private LinkedList<BasicNameValuePair> params;
	private String ip;
	private int port;
	private String id;//手机id
	private String url;
	/**
	 * Holds -1 while a download is pending, then one of the RESULT_ codes; it is written by the
	 * worker thread and read by the waiting caller.
	 */
	private volatile int result;
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_NO_ID = 1;
	public static final int RESULT_NO_IP = 2;
	public static final int RESULT_CONNECT_SERVER_FAIL = 3;
	public static final int RESULT_PARSE_FAIL = 4;

	private Document document;//dom4j解析xml工具

	private DownloadIP() {
	}

	/**
	 * Lazy creation without locking; download later synchronizes on this same instance.
	 */
	public static DownloadIP getInstance() {
		if (instance == null) {
			instance = new DownloadIP();
		}
		return instance;
	}

	/**
	 * 获取详细的请求信息
	 * @return 请求的字符串形式的信息
	 */
	public String createCmd() {
		//创建XML文件，有＜sssh＞ ＜ipservice＞ ＜request＞三级子节点以及<id>节点
		document = DocumentHelper.createDocument();
		// Builds the request <sssh><ipservice><request><id>…</id></request></ipservice></sssh>, so
		// id must be set before this is called.
		Element docRoot = document.addElement("sssh");
		Element ipservice = docRoot.addElement("ipservice");
		Element request = ipservice.addElement("request");
		Element xmlId = request.addElement("id");
		xmlId.addText(id);

		//输出格式化
		XMLWriter writer = null;
		//Document转换为String
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// Pretty-printed with a utf-8 declaration; the bytes are decoded with the same charset
			// below.
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("utf-8");
			writer = new XMLWriter(bos, format);
			writer.write(document);
		} catch (IOException e) {
			
		} finally {
			try {
				writer.close();
			} catch (IOException e) {
				
			}
		}

		// Stays "" if decoding fails, so an empty command is sent.
		String res = "";
		try {
			res = bos.toString("utf-8");
		} catch (UnsupportedEncodingException e) {
		}

		return res;
	}

	public int download() {
		// Reset before the worker starts so the check below can tell whether the worker has
		// already finished.
		result = -1;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The worker holds the instance monitor for the whole exchange, so the caller
				// either waits first (wait releases the monitor) or enters afterwards and sees
				// result already set.
				synchronized (instance) {

					try {
						//设置参数
						params = new LinkedList<BasicNameValuePair>();
						String cmd = createCmd();
						params.add(new BasicNameValuePair("cmd", cmd));

						//设置http参数
						HttpParams pa = new BasicHttpParams();

						// All three waits are 5000 ms, which bounds each attempt made by
						// IPServerLogin's retry loop.
						ConnManagerParams.setTimeout(pa, 5000L);//设置获取新连接的超时时间
						HttpConnectionParams.setConnectionTimeout(pa, 5000);//设置连接超时时间
						HttpConnectionParams.setSoTimeout(pa, 5000);// 设置响应数据超时时间
						SchemeRegistry schReg = new SchemeRegistry();
						schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
						schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
						// A new connection manager is made per call and shut down after the
						// request.
						ClientConnectionManager conMgr = new ThreadSafeClientConnManager(pa, schReg);
						HttpClient httpClient = new DefaultHttpClient(conMgr, pa);

						try {
							//提交http请求
							HttpPost postMethod = new HttpPost("http://" + url + ApplicationManager.getInstance().getCurrentActivity().getResources().getString(R.string.ipServerDownload));
							// The XML travels as a URL-encoded form field named "cmd".
							postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
							HttpResponse response = httpClient.execute(postMethod);

							//打印响应状态码
							Log.i(TAG, "resCode = " + response.getStatusLine().getStatusCode());

							//解析响应
							String res = EntityUtils.toString(response.getEntity());
							// The status code is only logged; the body is parsed whatever the
							// status.
							result = parseResult(res);
						} catch (UnsupportedEncodingException e) {
							ApplicationManager.getInstance().log(e.getMessage());
							result = RESULT_CONNECT_SERVER_FAIL;
						} catch (ClientProtocolException e) {
							ApplicationManager.getInstance().log(e.getMessage());
							result = RESULT_CONNECT_SERVER_FAIL;
						} catch (ConnectTimeoutException e) {
							ApplicationManager.getInstance().log(e.getMessage());
							result = RESULT_CONNECT_SERVER_FAIL;
						} catch (Throwable e) {
							ApplicationManager.getInstance().log(e);
							result = RESULT_CONNECT_SERVER_FAIL;
						}
						conMgr.shutdown();
					} catch (Throwable e) {
					}
					// If a failure reaches the outer catch before result is set, the caller wakes
					// and download returns -1.
					instance.notify();
				}
			}
		}).start();

		synchronized (instance) {
			try {
				if (result < 0) {
					// A single wait; the result is read as soon as the worker notifies.
					instance.wait();
				}
			} catch (InterruptedException e) {
			}
		}

		return result;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the iP
	 */
	public String getIP() {
		return ip;
	}

	/**
	 * @return the port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Expects <sssh><ipservice><requestres> with <result> and <reason> children; any missing part
	 * or any exception gives RESULT_PARSE_FAIL.
	 */
	public int parseResult(String cmdRes) {
		int ret = RESULT_PARSE_FAIL;
		try {
			//创建XML解析工具
			SAXReader reader = new SAXReader();
			//不解析外部实体
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});

			//读取XML文件
			try {
				// getBytes uses the platform default charset.
				ByteArrayInputStream inputStream = new ByteArrayInputStream(cmdRes.getBytes());
				document = reader.read(inputStream);
			} catch (DocumentException e) {
				return RESULT_PARSE_FAIL;
			}

			//提取数据
			Element dataText = document.getRootElement();
			if (!"sssh".equals(dataText.getName()) || dataText.element("ipservice") == null || dataText.element("ipservice").element("requestres") == null) {
				return RESULT_PARSE_FAIL;
			}

			Element resEle = dataText.element("ipservice").element("requestres").element("result");
			Element reaEle = dataText.element("ipservice").element("requestres").element("reason");
			if (resEle == null || reaEle == null) {
				return RESULT_PARSE_FAIL;
			}

			String res = resEle.getText();
			if (res == null || res.isEmpty()) {
				return RESULT_PARSE_FAIL;
			}

			if ("true".equals(res)) {
				ip = dataText.element("ipservice").element("requestres").elementText("ip");
				port = Integer.parseInt(dataText.element("ipservice").element("requestres").elementText("port"));
				ret = RESULT_SUCCESS;
			} else if ("no-id".equals(reaEle.getText())) {
				ret = RESULT_NO_ID;
			} else if ("no-ip".equals(reaEle.getText())) {
				ret = RESULT_NO_IP;
			} else {
				ret = RESULT_PARSE_FAIL;
			}
		} catch (Throwable e) {
			ret = RESULT_PARSE_FAIL;
		}

		return ret;
	}

	public void setId(String id) {
		this.id = id;

	}

	/**
	 * Resolves the server address first, then asks for this id's ip and reports the outcome to the
	 * user.
	 */
	public void IPServerLogin(String id) {
		url = getIPByName(ApplicationManager.getInstance().getCurrentActivity().getResources()
				.getString(R.string.ipServerURL));
		IpPortInfo ipPortInfo = DataSource.getInstance().getIpPortInfo();
		this.id = id;
		// An empty id only shows a message; no request is made.
		if (null == id || id.equals("") || id.isEmpty()) {
			ApplicationManager.getInstance().showInfo("ID为空，请输入ID号！" + "\n " + "尝试局域网连接！");
		} else {
			String phoneIds = DataSource.getInstance().getPhoneIds();

			int res = -1;
			ArrayList<String> list = new ArrayList<String>();
			//连接失败时最多尝试5次
			for (int i = 0; i < 5; i++) {
				// Repeats only on RESULT_CONNECT_SERVER_FAIL; any other result ends the loop at
				// once.
				res = download();
				if (RESULT_CONNECT_SERVER_FAIL != res) {
					break;
				}
			}

			String info = "";
			// Switches on the field, which holds the last download's result; for -1 no case
			// matches and info stays "".
			switch (result) {
			case RESULT_SUCCESS:
				ipPortInfo.setIp(ip);
				ipPortInfo.setPort(String.valueOf(port));
				//已存储的ID为空时
				if (phoneIds.equals("")) {
					//存储ID号
					phoneIds += id + ";";
				} else {
					// Example: stored "a;b;c;d;" and id "c" give list [a,b,d], then [c,a,b,d],
					// saved as "c;a;b;d;".
					String[] ids = phoneIds.split(";");
					for (int i = 0; i < ids.length; i++) {
						//去除重复元素
						if (!ids[i].equals(id)) {
							list.add(ids[i]);
						}
					}
					list.add(0, id);//把ID号放到队首

					phoneIds = "";

					// Keeps at most four ids: "a;b;c;d;" with a new id "e" becomes "e;a;b;c;".
					int count = list.size() <= 4 ? list.size() : 4;
					for (int j = 0; j < count; j++) {
						phoneIds += list.get(j) + ";";
					}

				}

				//修改phoneIds
				DataSource.getInstance().setPhoneIds(phoneIds);
				//保存数据
				DataSource.getInstance().saveAll();
				info = "获取IP成功！";
				break;

			case RESULT_NO_ID:
				info = "不存在该ID，请检查ID是否正确！\n使用上次连接！";
				break;

			case RESULT_NO_IP:
				info = "该ID的家庭服务器未上传IP，使用上一次IP连接！";
				break;

			case RESULT_CONNECT_SERVER_FAIL:
				info = "连接IP服务器失败，使用上一次IP连接！";
				break;

			case RESULT_PARSE_FAIL:
				info = "未获取到IP，使用上一次IP连接！";
				break;
			}
			//成功时不必提示
			if (RESULT_SUCCESS != result) {
				ApplicationManager.getInstance().showInfo(info);

			}

		}

	}

	/**
	 * Tries the lookup up to three times; if every try fails it returns the input unchanged, and a
	 * numeric address comes back as given.
	 */
	public String getIPByName(String url) {
		String ip = url;
		InetAddress ipAddr;
		for (int i = 0; i < 3; i++) {
			try {
				ipAddr = InetAddress.getByName(url);
			} catch (UnknownHostException e) {
				ApplicationManager.getInstance().log("域名获取ip失败");
				continue;
			}
			ip = ipAddr.getHostAddress();
			break;
		}
		return ip;
	}

}
