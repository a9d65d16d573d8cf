/*
 * Runs one HTTP GET or POST on its own thread and exposes the outcome through getters that the
 * caller polls. The caller sets header values, an optional proxy and an optional download
 * directory, then calls SendRequest, which builds the URL and starts the thread; run calls
 * SendRequestThread, which opens the connection, sends the custom headers and any POST body, and
 * advances mState through the S_ constants. With a download directory the body is streamed to a
 * temporary file and then renamed; otherwise the body stream is kept in mIn for GetReceiveData to
 * read later. On failure the status code and any error body are captured for GetStatusCode and
 * GetReceiveData.
 */
package jp.obririx.android.common;

import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.obririx.AndroidUtil;
import jp.obririx.Logger;
import jp.obririx.android.neteasesdk.activityhelper.ActivityHelper;

public final class HttpRequest extends Thread
{
	/**
	 * 512 * 1000 = 512000 bytes caps both the success body read by GetReceiveData and the error
	 * body read by readErrorBody; longer bodies are cut at this size.
	 */
	final static int DEFAULT_BUFFER_SIZE = 512 * 1000;
	/**
	 * The download is written under this name inside mFilePath and renamed only after the whole
	 * body is written, so an interrupted transfer leaves any existing target file in place.
	 */
	final static String DOWNLOAD_TMP_FILE = "download.dat";
	final static String TAG = "PESSmartHTTP";

	final static int GET = 0;
	final static int POST = 1;
	final static int HEAD = 2;

	/**
	 * These states are published through the volatile mState, so another thread can poll GetState
	 * while the request thread runs.
	 */
	final static int S_DORMANT = 0;
	final static int S_CONNECTING = 1;
	final static int S_RECEIVING = 2;
	final static int S_RECEIVED = 3;
	final static int S_COMPLETE = 4;
	final static int S_ERROR = 5;

	int mRequestType = GET;
    URL mUrl;
	URL mUrl_old;
	HttpURLConnection mConnection = null;
	Proxy mProxy = null;
	BufferedInputStream mIn = null;
	int mReceiveDataLength = 0;
	volatile int mState = S_DORMANT;
	/**
	 * Holds the HTTP response code once it is known, -1 when no body stream was opened or the code
	 * could not be read, and 0 before either.
	 */
	int mStateCode = 0;
	String mData = null;
	boolean mIsHttpVerbPost = false;
	String mHeaderAppName;
	String mHeaderAppVersion;
	String mHeaderAppVersion_Add;
	String mHeaderDataVersion;
	String mHeaderTimestamp;
	String mHeaderSignature;
	byte[] mRecvBuffer = null;
	String mFilePath = null;
	String mFileName = null;
	/**
	 * Counts the bytes written so far in file mode; GetCurrentReceiveDataLength may overwrite it
	 * with the Content-Length.
	 */
	int mCurrentReceiveLength;
	/**
	 * Stays null unless a failed request returned an error stream.
	 */
	byte[] mErrorResponseBuffer;

	public void run()
	{
		SendRequestThread();
	}

	/**
	 * close moves mUrl into mUrl_old, so a later SendRequestThread can fall back to the previous
	 * URL.
	 */
	public void Clear()
	{
		close();
		mState = S_DORMANT;
	}

	/**
	 * Returns false when InetSocketAddress rejects the arguments, for example a port outside 0 to
	 * 65535, which throws IllegalArgumentException.
	 */
	public boolean SetProxy(String serverAddress, int portNo)
	{
		boolean ret = true;

		try{
			mProxy = new Proxy(Proxy.Type.HTTP,
					new InetSocketAddress(serverAddress,portNo));
			if (mProxy != null){
			}else{
				ret = false;
			}
		}catch(IllegalArgumentException e){
			Logger.d(TAG, "Bad IP address, port no.");
		    ret = false;
		}catch(Exception e){
			Logger.d(TAG, "Bad IP address, port no.");
		    ret = false;
		}
		return ret;
	}

	public void SetRequestHeaderAppName(String name)
	{
		mHeaderAppName = name;
	}

	public void SetRequestHeaderAppVersion(String version)
	{
		mHeaderAppVersion = version;
	}

	public void SetRequestHeaderAppVersionAdd(String version)
	{
		mHeaderAppVersion_Add = version;
	}

	public void SetRequestHeaderDataVersion(String version)
	{
		mHeaderDataVersion = version;
	}

	public void SetRequestHeaderSignature(String header)
	{
		mHeaderSignature = header;
	}

	public void SetRequestHeaderTimestamp(String header)
	{
		mHeaderTimestamp = header;
	}

	public void CreateSession()
	{
	}

	public int SendRequest(String url, String data, boolean isHttpVerbPost)
	{
		mState = S_CONNECTING;

		// refresh connection
		if (mConnection != null) {
			mConnection.disconnect();
			mConnection = null;
		}

		if (isHttpVerbPost) {
			mRequestType = POST;
		}
		else if (data != null && !data.isEmpty()) {
			mRequestType = GET;
			url += ("?" + data);
		}

		try{
            mUrl = new URL(url);
			Logger.d(TAG, "JAVA Made mUrl OK");
			mData = data;
			mIsHttpVerbPost = isHttpVerbPost;
			// The URL passed here may include the query; SetFileName removes it before taking the
			// last path segment.
			if(mFilePath!=null){SetFileName(url);}
			// Send Request and get response Header
			this.start();
		}catch(MalformedURLException e){
		    Logger.d(TAG, "Bad URL");
			mState = S_ERROR;
		    return -1;
		}catch(Exception e){
			Logger.d(TAG, "Bad URL");
			mState = S_ERROR;
			return -1;
		}
		return 0;
	}
	
	/**
	 * Example: ".../MIG_CO_1_WAL_75W-v0000000A.png" gives "MIG_CO_1_WAL_75W.png". Without "-v" in
	 * the last path segment, that segment is kept as it is. A query is not part of the name.
	 */
	private void SetFileName(String url){
		if(url.indexOf("?")!=-1){ url = url.substring(0, url.indexOf("?")); }
		int LastIndex = (url.lastIndexOf("/") + 1);
		Logger.d(TAG, "************* LastIndex: " + LastIndex + " ***************");
		// The search for "-v" starts after the last slash, so a "-v" in a directory name is
		// ignored.
		int VerIndex = url.indexOf("-v", LastIndex);
		if(VerIndex!=-1){// Version suffix exists
			Logger.d(TAG, "#### VER EXIST");
			mFileName  = url.substring(LastIndex,VerIndex);				// MIG_CO_1_WAL_75W-v0000000A -> MIG_CO_1_WAL_75W
			// The extension comes from the last "." in the whole URL, so ".png" is kept after the
			// "-v..." part is dropped.
			int SfxIndex = url.lastIndexOf(".");
			mFileName += url.substring(SfxIndex,url.length());			// ErrorImage.png -> .png
		}else{	// No version suffix
			Logger.d(TAG, "#### VER NONE");
			mFileName = url.substring(LastIndex,url.length());
		}
		Logger.d(TAG, "************* FileName: " + mFileName + " ***************");
	}
	

	public int SendRequestThread()
	{
		// The whole request runs while holding this object's monitor.
		synchronized(this){
			try {
				mState = S_CONNECTING;
				mStateCode = 0;
				mErrorResponseBuffer = null;
				if(mProxy != null){
					Logger.d(TAG, "JAVA mProxy != null");
					// After close, mUrl is null and the previous URL saved in mUrl_old is used
					// again.
					if(mUrl == null){
						Logger.d(TAG, "JAVA mUrl == null");
						mUrl = mUrl_old;
					}
					mConnection = (HttpURLConnection)mUrl.openConnection(mProxy);
				}else{
					Logger.d(TAG, "JAVA mProxy == null");
					if(mUrl == null){
						Logger.d(TAG, "JAVA mUrl == null");
						mUrl = mUrl_old;
					}
					mConnection = (HttpURLConnection)mUrl.openConnection();
				}
				mConnection.setConnectTimeout(30000);
                mConnection.setReadTimeout(30000);
				mConnection.setRequestProperty("Accept-Language", "jp");
				mConnection.setRequestProperty("knm-app-name", mHeaderAppName);
				mConnection.setRequestProperty("knm-app-version", mHeaderAppVersion);
				mConnection.setRequestProperty("knm-app-version-add", mHeaderAppVersion_Add);
				String subChannelId = AndroidUtil.getMetaData(ActivityHelper.getInstance().getActivity(), "com.sub.channelid");
				mConnection.setRequestProperty("knm-app-channel", subChannelId);
				mConnection.setRequestProperty("knm-app-data-version", mHeaderDataVersion);
				mConnection.setRequestProperty("knm-app-language", Locale.getDefault().getLanguage());
				mConnection.setRequestProperty("knm-device-os-name", "android");
				mConnection.setRequestProperty("knm-device-os-version", Build.VERSION.RELEASE);
				mConnection.setRequestProperty("knm-device-model", Build.MODEL);
				// The timestamp and signature are sent only when the signature is non-empty. They
				// are then cleared, so each pair goes out with one request.
				if ((mHeaderSignature != null) && (mHeaderSignature.length() != 0)) {
					mConnection.setRequestProperty("knm-jsonrpc-timestamp", mHeaderTimestamp);
					mConnection.setRequestProperty("knm-jsonrpc-signature", mHeaderSignature);
					mHeaderTimestamp = "";
					mHeaderSignature = "";
				}

				Logger.d(TAG, "*********** SendRequestThread : 0000 ***************");
				// Set POST Verb
				if( mIsHttpVerbPost ){
					Logger.d(TAG, "*********** SendRequestThread : 0001 ***************");
					mConnection.setRequestMethod("POST");
					if( mData != null && !mData.isEmpty() ){
						mConnection.setDoOutput(true);
						// Writing the body here, before connect, makes the connection send the
						// request with this body.
						PrintWriter printWriter = new PrintWriter(mConnection.getOutputStream());
						printWriter.print(mData);
						printWriter.close();
					}
				}else{
					Logger.d(TAG, "*********** SendRequestThread : 0002 ***************");
					mConnection.setRequestMethod("GET");
				}
				mConnection.setInstanceFollowRedirects(true);
				mConnection.connect();
				mConnection.getHeaderFields();

				mState = S_RECEIVING;
				Logger.d(TAG, "*********** SendRequestThread : 0003 ***************");
				if(mFilePath!=null){// File Write Mode
					Logger.d(TAG, "*********** SendRequestThread : 0004 ***************");
					mIn = null;
					// In the standard implementation, an error status makes getInputStream throw,
					// which sends control to the catch blocks below.
					DataInputStream dis = new DataInputStream(mConnection.getInputStream());
					DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(mFilePath + DOWNLOAD_TMP_FILE)));
					// Reads in 2 MiB chunks.
					byte[] file_buffer = new byte[2 * 1024 * 1024];
					int length = 0;
					mCurrentReceiveLength = 0;
					int count = 0;
					while(-1 != (length = dis.read(file_buffer))){
						dos.write(file_buffer,0,length);
						mCurrentReceiveLength += length;
						if(count == 0){
							Logger.d(TAG, "*********** ReceiveDataLength : " + mCurrentReceiveLength + " *************");
						}
						// count cycles through 0 to 119, so progress is logged on the first read
						// and on every 120th read after it.
						count = (count + 1) % (120);
					}
					dis.close();
					dos.close();
					mReceiveDataLength = mCurrentReceiveLength;
					
					Logger.d(TAG, "*********** FileName : " + mFilePath + mFileName + " *************");
					File Temp = new File(mFilePath + DOWNLOAD_TMP_FILE);
					File Dst  = new File(mFilePath + mFileName);
					// The target is deleted first so the rename can put the new file in its place.
					if( Dst.exists() ){
						Logger.d(TAG, "*********** " + mFilePath + mFileName + " is Exist!!!! *************");
						Dst.delete();
					}
					if (!Temp.renameTo(Dst)) {
						throw new IOException("rename failed: " + mFilePath + mFileName);
					}
					Logger.d(TAG, "*********** Rename " + DOWNLOAD_TMP_FILE + " -> " + mFileName + " *************");
				}else{ 
					Logger.d(TAG, "*********** SendRequestThread : 0005 ***************" + mStateCode);
					// Only open the input stream when the response may have a body to read: a known
					// length above 0, or an unknown one (-1), as with chunked or close-delimited bodies
					if (   mConnection.getContentLength() != 0
						|| (   mConnection.getHeaderField("Transfer-Encoding") != null
							&& mConnection.getHeaderField("Transfer-Encoding").equalsIgnoreCase("chunked") ) ) {
						Logger.d(TAG, "[SS DL] new mIn");
						mIn = new BufferedInputStream(mConnection.getInputStream());
					}
					else {
						Logger.d(TAG, "[SS DL] null mIn");
						mIn = null;
						mStateCode = -1;
					}

					Logger.d(TAG, "*********** SendRequestThread : 0005 ***************" + mStateCode);
					Map<String,List<String>> maps = mConnection.getHeaderFields();
					System.out.println("***********"+"显示响应Header信息...\n");    
					for (Map.Entry<String, List<String>> entry : maps.entrySet())     
					{   
					   System.out.println("Key : " + entry.getKey() + " ,Value : " + entry.getValue());   
					}  
					System.out.println("***********"+"显示响应Header信息结束...\n");  
				}
				Logger.d(TAG, "*********** SendRequestThread : 0006 ***************");
				mState = S_RECEIVED;
	   		} catch (FileNotFoundException e) { 
	   			Logger.d("test", "*********** SendRequestThread : 0009 ***************");
				if( mConnection != null ){
					try {
						// Records the status, copies at most DEFAULT_BUFFER_SIZE bytes of the
						// error body for GetReceiveData, then drops the connection.
						mStateCode = mConnection.getResponseCode();
						InputStream is = mConnection.getErrorStream();
						if (is != null) {
							mErrorResponseBuffer = new byte[DEFAULT_BUFFER_SIZE];
							mReceiveDataLength = readErrorBody(is);
						}
					} catch (Exception esc) {
						esc.printStackTrace();
						mStateCode = -1;
					}
					mConnection.disconnect();
					mConnection = null;
				}
				e.printStackTrace();
				mState = S_ERROR;
				return -1;
	   		} catch (IOException e) { 
	   			// Same handling as the FileNotFoundException case: status code, error body, then
	   			// disconnect.
	   			Logger.d("test", "*********** SendRequestThread : 0008 ***************");
	   			if( mConnection != null ){
					try {
						mStateCode = mConnection.getResponseCode();
						InputStream is = mConnection.getErrorStream();
						if (is != null) {
							mErrorResponseBuffer = new byte[DEFAULT_BUFFER_SIZE];
							mReceiveDataLength = readErrorBody(is);
						}
					} catch (Exception esc) {
						esc.printStackTrace();
						mStateCode = -1;
					}
					mConnection.disconnect();
					mConnection = null;
				}
				e.printStackTrace();
				mState = S_ERROR;
				return -1;
	   		} catch (Exception e) {
				e.printStackTrace();
				mState = S_ERROR;
				return -1;
			}

			// Order seen by pollers: S_CONNECTING, S_RECEIVING, S_RECEIVED, then S_COMPLETE, or
			// S_ERROR on any failure.
			mState = S_COMPLETE;
			// The final status code is read after the body handling and replaces the -1 set when
			// no stream was opened.
			if( mConnection != null ){
				try {
					mStateCode = mConnection.getResponseCode();
				} catch (Exception e) {
					e.printStackTrace();
					mStateCode = -1;
				}
			}
		}
		return 0;
	}

	/**
	 * Reads the error body into mErrorResponseBuffer until end of stream or a full buffer.
	 */
	private int readErrorBody(InputStream is) throws IOException
	{
		int length = 0;
		int read;
		// Each read asks only for the space left in the buffer, and the loop stops at end of
		// stream or when the buffer is full; any further bytes stay unread.
		while (length < DEFAULT_BUFFER_SIZE
				&& (read = is.read(mErrorResponseBuffer, length, DEFAULT_BUFFER_SIZE - length)) != -1) {
			length += read;
		}
		return length;
	}

	public byte[] GetReceiveData()
	{
		// A non-200 status with a captured error body returns that body. Otherwise the live stream
		// is read into a fresh 512000-byte array, and GetReceiveDataLength gives the valid prefix;
		// for a 1200-byte body it is 1200.
		if (mStateCode != 200 && mErrorResponseBuffer != null) {
			Logger.d("test", "[SS DL] error response buffer");
			return mErrorResponseBuffer;
		}
		
		if ((mIn == null) && ((mStateCode == -1) || (mStateCode == 500))) {
			return null;
		}
		
		if (mIn == null) {
			return null;
		}
		
		final int tmpLen =  DEFAULT_BUFFER_SIZE;

		try {
			mRecvBuffer = null;
			mRecvBuffer = new byte[tmpLen];
			int byteData = 0;
			mReceiveDataLength = 0;
			// byteData starts at 0, so the first pass adds nothing. Each later pass adds the
			// previous read, and the closing -1 is never added.
			do{
				mReceiveDataLength += byteData;
				// Stop once the buffer is full; a zero-length read would never reach end of stream
				if (mReceiveDataLength >= tmpLen) break;
				byteData = mIn.read(mRecvBuffer, mReceiveDataLength, tmpLen - mReceiveDataLength);
				Logger.d(TAG, "********* READ DATA SIZE:" + byteData);
			} while (byteData >= 0);

			Logger.d(TAG, "********* REAL RECEIVE DATA SIZE : " + mReceiveDataLength + " *************");
		} catch (IOException e){
			Logger.d(TAG, "********* RECEIVE DATA READ ERROR.");
			e.printStackTrace();
		} catch (Exception e){
			Logger.d(TAG, "********* RECEIVE DATA READ ERROR.");
			e.printStackTrace();
		}
		return mRecvBuffer;
	}
	
	public int GetCurrentReceiveDataLength()
	{
		// In file mode mIn is null, so this returns the bytes written so far. In stream mode with
		// a positive Content-Length it returns that length instead.
		if ((mIn != null) && (mConnection.getContentLength() > 0)){
			mCurrentReceiveLength = mConnection.getContentLength();
		}
		return mCurrentReceiveLength;
	}

	public int GetReceiveDataLength()
	{
		Logger.d(TAG, "********* REAL RECEIVE DATA SIZE(2) : " + mReceiveDataLength + " *************");
		return mReceiveDataLength;
	}

	public int GetStatusCode()
	{
		return mStateCode;
	}

	public int GetState()
	{
		return mState;
	}

	public void close()
	{
		try {
			if (mIn != null) {
				mIn.close();
			}
            // Keeps the URL so SendRequestThread can reuse it when mUrl is null.
            mUrl_old = mUrl;
			mUrl = null;
			Logger.d(TAG, "JAVA mUrl close!!!");
			mProxy = null;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The connection is disconnected but the field keeps its reference; SendRequest
		// disconnects it again before the next request.
		if (mConnection != null){
			mConnection.disconnect();
		}
		mRecvBuffer = null;
	}

	public void SetFilePath(String file_path){
		Logger.d(TAG, "!!!!!!!!!!!!!!!! SET !!!!!!!! FILE !!!!!!!!!!! PATH !!!!!!!!!!!!!!!");
		Logger.d(TAG, "********* SetFilePath: " + file_path + " ***************");
		// File names are appended to this path directly ("/dir/" + "download.dat"), so it needs a
		// trailing separator. mkdir creates only the last directory level.
		mFilePath = file_path;
		if(file_path!=null){
			File Path = new File(file_path);
			if(!Path.exists()){
				Logger.d(TAG, "********* Directory is not found !!!!!!!!!!!!!!!!  ***************");
				Path.mkdir();
			}else{
				Logger.d(TAG, "********* Directory is Exist -------------  ***************");
			}
		}
	}
	
}
