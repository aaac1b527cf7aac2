/*
 * Loads article, picture and home lists from the DBHelper cache first and falls back to parsing
 * XML feeds over the network with SAX handlers. Results come back as Data, whose list holds items
 * or, for article lists, Page groups of 4 to 6 items. The other methods pass deletes, counts,
 * lookups and inserts straight to the DBHelper singleton. flag, typesContext and the Random for
 * page sizes are static and shared by all callers.
 */
package com.cyvarel.dao;

import android.os.Build;

import com.cyvarel.entity.Data;
import com.cyvarel.entity.HomeItem;
import com.cyvarel.entity.Listitem;
import com.cyvarel.entity.Page;
import com.cyvarel.entity.Picitem;
import com.cyvarel.entity.Section;
import com.cyvarel.handler.HomeHandler;
import com.cyvarel.handler.ItemsHandler;
import com.cyvarel.handler.ThomasSAXHandler;
import com.cyvarel.utils.AndroidNetUtil;
import com.cyvarel.utils.DBHelper;
import com.cyvarel.utils.PerferencesHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;

public class SaxXmlDao {

	/**
	 * getXml2ListData sets this true on a cache hit, and nothing in this class resets it.
	 */
	public static boolean flag = false;
	/**
	 * Maps each declared field name of a new Section to its value as text, with null becoming the
	 * word null. A background thread fills it, so early readers may see it empty or only partly
	 * filled.
	 */
	public static Map<String, String> typesContext = new ConcurrentHashMap<String, String>();
	static Random r;
	static {
		new Thread() {
			public void run() {
				Section s = new Section();
				Class type = s.getClass();
				Field[] fs = type.getDeclaredFields();
				try {
					for (Field f : fs) {
						f.setAccessible(true);
						typesContext.put(f.getName(), f.get(s) + "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
		// The fixed seed makes the sequence of page sizes repeat in every process.
		r = new Random(100);
	}

	/**
	 * 获取头条的数据
	 * 
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public static Data getXml2MapData(String url, int show_id) throws Exception {

		// 先从数据库中查找
		DBHelper db = DBHelper.getDBHelper();
		// The first 10 homeitem rows for this show id are returned with type 2. A database error
		// is printed and treated as a miss.
		try {
			ArrayList al = db.select("homeitem",
					HomeItem.class, "home_index"+"="+ show_id, 0, 10);
		
			if (al.size() != 0) {
				Data data = new Data();
				data.list = al;
				data.type = 2;
				return data;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// On a miss the feed at url is parsed, with items tagged by show_index, and parse errors
		// propagate.
		HomeHandler handler = new HomeHandler();
		handler.show_index = show_id;
		SAXParserFactory sf = SAXParserFactory.newInstance();
		SAXParser sp = sf.newSAXParser();
		sp.parse(new InputSource(url), handler);
		return handler.data;
	}

	/**
	 * 获取收藏的列表数据
	 * 
	 * @param type
	 *            类型
	 * @param page
	 *            页码
	 * @param length
	 *            单页数量
	 * @return
	 * @throws Exception
	 */
	public static Data	getFavList(String type, int page, int length) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		// The table name is listitem plus type. An empty result gives null rather than an empty
		// Data.
		ArrayList al = db.select("listitem"+ type,
				Listitem.class, null, page, length);
		Data data =null;
		if (al.size() != 0) {
			 data = new Data();
			data.list = al;
			data.type = 1;
		}
		
		return data;
	}
	
	public static Data getPicList(String type,int page,int length)throws Exception{
		DBHelper db = DBHelper.getDBHelper();
		// Rows are matched on pid equal to type, always from offset 0, and no match gives null.
		ArrayList al = db.select("picitem",
				Picitem.class, "pid"+"="+ type, 0, length);
		Data data = null;
		if (al.size() != 0) {
			 data = new Data();
			data.list = al;
			data.type = 1;
		}
		
		return data;
	}
	

	/**
	 * 获取xml列表数据
	 * 
	 * @param url
	 *            请求地址
	 * @param type
	 *            类型
	 * @param page
	 *            请求的页码
	 * @param length
	 *            每次请求的长度
	 * @return 返回列表的对象
	 * @throws Exception
	 */
	public static Data getXml2ListData(String url, String type, int page,
			int length) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		// type is quoted into the where text. On a miss the query adds ds=page*length and
		// dl=length, so page 2 with length 20 sends ds=40&dl=20, plus cid and the level preference
		// as per.
		List li = db.select("listitems",
				Listitem.class, "type" +"='"+ type+"'", page, length);
		if (li.size() != 0) {
			flag = true;
		} else {
			System.out.println(url + "&ds=" + (page * length) + "&dl=" + length
					+ "&cid=" + type);
			ItemsHandler handler = new ItemsHandler();
			handler.list_type = type;
			SAXParserFactory sf = SAXParserFactory.newInstance();
			SAXParser sp = sf.newSAXParser();
			sp.parse(
					new InputSource(url + "&ds=" + (page * length) + "&dl="
							+ length + "&cid=" + type
							+ "&per="+PerferencesHelper.getStringData("level")), handler);
			li = handler.data.list;
		}
		int count = li.size();
		if (count != 0) {
			System.out.println(count);
			Data data = new Data();
			int p = 0;
			Page ppp = null;
			int i = 0;
			int y = 5;
			// 按随机的条数把列表分成若干页
			for (; p < count;) {
				if (((p + y) >= count)) {
					ppp = new Page();
					ppp.type = type;
					ppp.items = li.subList(p, count);
					data.list.add(ppp);
					break;
				} else {
					ppp = new Page();
					ppp.type = type;
					ppp.items = li.subList(p, p + y);
					p += y;
					data.list.add(ppp);
					if (p < count) {
						y =(4+ Math.abs(r.nextInt() %3));
						System.out.println((r.nextInt() % 2) + "y==" + y);
					} else {
						ppp = new Page();
						ppp.type = type;
						ppp.items = li.subList(p-y, count);
						data.list.add(ppp);
						break;
					}
					i++;
				}
			}

			// ppp is the last page built, so only it gets next_type, and only for types 3 to 6.
			if ("3".equals(type)) {
				ppp.next_type = "sp";
			}
			if ("4".equals(type)) {
				ppp.next_type = "xh";
			}
			if ("5".equals(type)) {
				ppp.next_type = "xw2";
			}
			if ("6".equals(type)) {
				ppp.next_type = "xw3";
			}
			return data;
		} else {
			// When no cached or fetched items exist, null is returned instead of an empty Data.
			return null;
		}

	}
	/**
	 * 从收藏或者 历史记录中删除文章记录
	 * @param tablename
	 * @param where
	 * @param values
	 */
	public static void delete(String tablename,String where,String[] values) {
		DBHelper db = DBHelper.getDBHelper();
		db.delete_list(tablename,where,values);
	}
	/**
	 * 从标示类别  删除缓存的文章记录
	 * @param tablename
	 * @param where
	 */
	public static void delete_fav(String tablename,String where,String[] v) {
		DBHelper db = DBHelper.getDBHelper();
		db.delete_fav(tablename,where,v);
	}
	/**
	 * 获取下载的等数据
	 * 
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public static Data getXml2DownloadData(String url) throws Exception {
		// Always fetches from the network without a cache lookup, and errors propagate.
		ThomasSAXHandler handler = new ThomasSAXHandler();
		SAXParserFactory sf = SAXParserFactory.newInstance();
		SAXParser sp = sf.newSAXParser();
		sp.parse(new InputSource(url), handler);
		return handler.data;
	}
	/**
	 * 查询数据库中数据的数量
	 * @param tablename
	 * @param where
	 * @return
	 */
	public static long count(String tablename, String where) {
		long size = 0;
		DBHelper db = DBHelper.getDBHelper();
		// Gives 0 when no DBHelper is available.
		if(db!=null){
			size = db.counts(tablename, where);
		}
		return size;
	}
	/**
	 * 从数据库中查询数据
	 * @param tablename
	 * @param where
	 * @param class1
	 * @return
	 */
	public static Object getObject(String tablename, String where,
			Class class1) {
		DBHelper db = DBHelper.getDBHelper();
		Object o = null;
		// Errors are swallowed, so null means either no row or a failed query.
		try {
			o = db.select_Obj(tablename, class1, where);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}
	public static void updatefile(String string, String url) {
		DBHelper db = DBHelper.getDBHelper();
		db.update_cache(string,url);
	}
	public static void updateac(String tablename, String values,String column,String clause) {
		DBHelper db = DBHelper.getDBHelper();
		db.updateac(tablename,values,column,clause);
	}
	
	public static void insertfa(Object o) {
		DBHelper db = DBHelper.getDBHelper();
		try {
			// Always writes to listitemfa, and insert errors are printed and dropped.
			db.insert(o, "listitemfa");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传用户设备信息
	 * @param string
	 * @throws Exception
	 */
	public static void sendUserInfo(String string) throws  Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("phone_model", Build.MODEL));
		AndroidNetUtil.sendInfo_user(string,param);
	}
	
	public static Object getObject_fa(String tablename,
			String where, Class<Listitem> class1) {
		DBHelper db = DBHelper.getDBHelper();
		Object o = null;
		try {
			o = db.select_Obj_1(tablename, class1, where);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}
}
