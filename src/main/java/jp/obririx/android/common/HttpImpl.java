/*
 * A one-shot asynchronous HTTP GET/POST client that does its network work on its own thread.
 * SendRequest prepares the URL and body and starts the thread. run then goes through
 * SetupConnection, HttpConnect and HttpRecv, and HttpRecv reads the whole response body into a
 * buffer that grows as needed. The caller polls IsEnd, then checks IsError, and reads the body,
 * status and headers; Cancel sets a flag that the read loop checks, and Close releases the stream
 * and the connection. Because a Thread can be started only once, each instance serves a single
 * request.
 */
package jp.obririx.android.common;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.obririx.Logger;

/**
 * The worker thread reports back to the caller only through the volatile flags and the receive
 * fields.
 */
public class HttpImpl extends Thread {
	// 接続(connect()前)のタイムアウト. 60000ms(1min).
	static final int  CONNECT_TIMEOUT_MSEC = 60000;
	// 60000ms(1min)でタイムアウト.
    static final int  READ_TIMEOUT_MSEC = 60000;
    /**
     * SetUserAgent can replace this, but it must be called before SendRequest, because the worker
     * thread reads mUserAgent in SetupConnection.
     */
    static final String DEFAULT_HTTP_USER_AGENT = "PESAM";

    HttpURLConnection mConnection;
    URL    mUrl;
    BufferedInputStream mIn;
    boolean    mUseGzip;
    boolean    mIsPost;
    /**
     * run writes this after mIsError, so a caller that sees true here also sees the final error
     * flag.
     */
    volatile boolean    mIsEnd;
    /**
     * Checked only inside the read loop of HttpRecv, so it cannot stop setup, connect or a read
     * that is blocked.
     */
    volatile boolean    mIsCanceled;
    volatile boolean    mIsError;

    boolean    mUseLog;
    /**
     * Only set to true in the shown code; the bytes received are stored as read, with no
     * decompression in this class.
     */
    boolean    mAcceptEncodingGzip;
    byte[] mData;
    /**
     * The capacity is usually larger than the data received, so only the first mReceivedDataLength
     * bytes are valid.
     */
    byte[] mRecvBuffer;
    int mReceivedDataLength;
    int         mReadTimeoutMsec;
    String      mUserAgent;
    String      mCookie;

    public HttpImpl(boolean useLog) {
    	AddLog("HTTP", "+++ HttpImpl() +++");
    	mConnection = null;
    	mUrl = null;
    	mUseGzip = false;
    	mIsPost = false;
    	mIsEnd = false;
    	mIsCanceled = false;
    	mIsError = false;

    	mUseLog             = useLog;
    	mAcceptEncodingGzip = true;
    	mData               = null;
    	mRecvBuffer         = null;
    	mReceivedDataLength = 0;
    	mReadTimeoutMsec    = READ_TIMEOUT_MSEC;
    	mUserAgent          = DEFAULT_HTTP_USER_AGENT;
    	mCookie             = null;
    }

    /**
     * Returns 0 once the worker thread has started and -1 if the URL is malformed or start throws;
     * a second call on the same instance fails in start(), because a Thread starts only once.
     */
    public int SendRequest(String uri, boolean useGzip, String cookie, byte[] data, boolean isPost) {
    	CloseConnection();

    	AddLog("HTTP", "--- SendRequest() ---------------------------");
    	AddLog("HTTP", "  uri     = " + uri);
    	AddLog("HTTP", "  useGzip = " + useGzip);
    	AddLog("HTTP", "  cookie  = " + cookie);
    	AddLog("HTTP", "  isPost  = " + isPost);

    	mUseGzip = useGzip;
    	mIsPost = isPost;

    	if (data != null) {
    		// GET時はデータをクエリ文字列としてURIに付加する.
    		if (!mIsPost) {
				// The bytes are decoded with the platform default charset and appended as they
				// are, with no URL encoding.
				String param = new String(data);
				uri = uri + "?" + param;
    		}
    		else {
    			// An empty array is kept but sends no body, because SetupConnection writes only
    			// when the length is above zero.
    			mData = data;
    		}
    	}
    	if (cookie != null) {
    		// A null cookie keeps the earlier value; SetupConnection sends the cookie only in its
    		// POST-with-body branch.
    		mCookie = cookie;
    	}
		try {
			mUrl = new URL(uri);
			start();
			return 0;
		}
		catch  (MalformedURLException e) {
			AddExceptionLog("HTTP", e);
		}
		catch (Exception e) {
			AddExceptionLog("HTTP", e);
		}

		return -1;
   }

    public void Cancel() {
    	AddLog("HTTP", "Cancel() called.");
    	// Does not interrupt the thread; a blocking read ends only at data, EOF or the read
    	// timeout.
    	mIsCanceled = true;
    }

	public void SetUserAgent(String uaStr) {
		mUserAgent = uaStr;
	}

	public boolean IsEnd() {
		return mIsEnd;
	}


	public boolean IsError() {
		if (!IsEnd()) {
			AddLog("HTTP", "[IsError] !!! 受信処理が完了していません !!!");
		}
		// Before the thread ends this can still be false even if the request later fails.
		return mIsError;
	}

	public byte[] GetReceivedData() {
		// May be null before receiving starts; pair it with GetReceivedDataLength.
		return mRecvBuffer;
	}

	public int GetReceivedDataLength() {
		return mReceivedDataLength;
	}

	public int GetContentLength() {
		if (mConnection != null) {
			// Also -1 when the server sent no usable Content-Length.
			return mConnection.getContentLength();
		}
		return -1;
	}

	public int GetStatusCode() {
		try {
			if (mConnection != null) {
				// May block until the response headers arrive; returns -1 when there is no
				// connection or on an exception.
				return mConnection.getResponseCode();
			}
		}
		catch (IOException e) {
			AddExceptionLog("HTTP", e);
		}
		catch (Exception e) {
			AddExceptionLog("HTTP", e);
		}
		return -1;
	}

	public String GetContentEncoding() {
		String ret = "";
		if (mConnection != null) {
			// Gives "" without a connection, and can be null when the response has no
			// Content-Encoding header.
			ret = mConnection.getContentEncoding();
		}
		return ret;
	}

    public void Close() {
    	try {
    		if (mIn != null) {
    		mIn.close();
    		// Stays non-null if close throws.
    		mIn = null;
    		}
		} catch (IOException e) {
	    	AddExceptionLog("HTTP", e);
		} catch (Exception e) {
	    	AddExceptionLog("HTTP", e);
		}
    	CloseConnection();
    	mUrl = null;
    }


    // [Threadクラスオーバーライドメソッド] /////////////////////////////////////////////
    /* (非 Javadoc)
     * @see java.lang.Thread#run()
     */
	@Override
	public void run() {
    	if (SendRequestThread() != 0) {
    		// Any failure, including a cancel during receiving, ends as an error.
    		mIsError = true;
    	}
    	mIsEnd  = true;
	}

	/////////////////////////////////////////////////////////////////////////////////////
    // [ログ出力用] ////////////////////////////////////////////////////////////////////
	protected void	AddLog(String category, String str) {
		if (! mUseLog) {
			return;
    	}

        Logger.d("PESAM_HTTP", "[LOG][" +category+ "]" + str);
	}

	protected void	AddExceptionLog(String category, Exception e) {
		if (! mUseLog) {
			return;
		}

		// Logs the message first, then one line for each stack frame.
		AddLog(category, e.getMessage());
		{
			StackTraceElement[] ele =e.getStackTrace();

			for (int i=0; i<ele.length; i++){
				AddLog(category, "  at " +ele[i]);
			}
		}
	}

	// [HTTPリクエストヘッダ出力します. ] /////////////////////
	protected void PrintRequestProperty() {
		AddLog("HTTP", "--- request headers ------------------------");
		if (mConnection == null) {
	    	AddLog("HTTP", "[PrintRequestHeaders] mConnection is null.");
	    	return;
		}

		AddLog("HTTP", "------------------------------------");
    }

	// [HTTPヘッダ出力します. ] ///////////////////////////////////////
	protected void PrintHeaders() {
		AddLog("HTTP", "--- headers ------------------------");
		if (mConnection == null) {
	    	AddLog("HTTP", "[PrintHeaders] mConnection is null.");
	    	return;
		}

		Map<String, List<String>> headers = mConnection.getHeaderFields();
		for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
			String key = entry.getKey();
			String vals = "";
			// The entry with a null key holds the status line; it is logged as "null:" with no
			// values.
			if (key != null) {
				for (String val : entry.getValue()) {
					if (val != null) {
						if (vals.length() > 0) {
							vals = vals + ", ";
						}
						vals = vals + val;
					}
				}
			}

			AddLog("HTTP", key + ":" + vals);
		}

		AddLog("HTTP", "------------------------------------");
	}

	// [コネクションの Status Code, Content-Length, Content-Encoding を出力する ] ///////////////
	protected void PrintConnectionData() {
		try {
			// Called only after HttpConnect has succeeded, so mConnection is set here.
			AddLog("HTTP", "Status Code      = " + mConnection.getResponseCode());
			AddLog("HTTP", "Content-Length   = " + mConnection.getContentLength());
			AddLog("HTTP", "Content-Encoding = " + mConnection.getContentEncoding());
		}
		catch (IOException e) {
	    	AddExceptionLog("HTTP", e);
		}
		catch (Exception e) {
	    	AddExceptionLog("HTTP", e);
		}
	}

	// [レスポンスコードチェック] //////////////////////////////////////////////////////////////////
	protected boolean IsValidResponse(int code) {
		AddLog("HTTP", "IsValidResponse() code=" + code);

		boolean ret = true;
		// Only the hundreds digit is checked: 404 gives 4 and is rejected, 503 gives 5 and is
		// rejected, 302 gives 3 and passes, and -1 gives 0 and passes.
		switch (code / 100) {
		case 4:
			AddLog("HTTP", "IsValidResponse() !!! FALSE !!!(code=" + code + ")");
			ret = false;
			break;

		case 5:
			AddLog("HTTP", "IsValidResponse() !!! FALSE !!!(code=" + code + ")");
			ret = false;
			break;

		default:
			break;
		}

		return ret;
	}

	// [HttpURLConnection 生成パラメータ設定] //////////////////////////////////////////////////////
	protected boolean SetupConnection(int readTimeoutMsec) {
		AddLog("HTTP", "--- SetupConnection() ------------------------");
		try {
			// HttpConnection 生成
			mConnection = (HttpURLConnection)mUrl.openConnection();
		}
		catch (IOException e) {
			AddExceptionLog("HTTP", e);
			return false;
		}
		catch (Exception e) {
			AddExceptionLog("HTTP", e);
			return false;
		}

		// HttpConnection 設定
		AddLog("HTTP", "readTimeoutMsec=" + readTimeoutMsec + "(msec)");
		// All request properties must be set before getOutputStream connects, because they cannot
		// be changed after connecting.
		mConnection.setConnectTimeout(CONNECT_TIMEOUT_MSEC);
		mConnection.setReadTimeout(readTimeoutMsec);
		mConnection.setRequestProperty("Accept-Language", "jp");
		mConnection.setRequestProperty("User-Agent", mUserAgent);
		if (mAcceptEncodingGzip) {
			mConnection.setRequestProperty("Accept-Encoding", "gzip");
		}

		try {
			// Must come before getOutputStream, because HttpURLConnection would switch a GET with
			// output to POST.
			mConnection.setRequestMethod( mIsPost ? "POST" : "GET" );
		}
		catch(ProtocolException e) {
			AddExceptionLog("HTTP", e);
			return false;
		}
		catch (Exception e) {
			AddExceptionLog("HTTP", e);
			return false;
		}

		if ((mIsPost) && (mData != null) && mData.length > 0) {
			mConnection.setDoOutput(true);   // mIsPostがtrueの場合のみtrueにする
			try {
				if (mUseGzip == true) {
					// Only the header is set; the body is written exactly as the caller gave it.
					mConnection.setRequestProperty("Content-Encoding", "gzip");
				}
				mConnection.setRequestProperty("Content-Length", Integer.toString(mData.length));
				if (mCookie != null) {
					mConnection.setRequestProperty("Cookie", mCookie);
				}

				// getOutputStream connects implicitly, so for POST the later connect() in
				// HttpConnect has no further effect.
				OutputStream os = mConnection.getOutputStream();
				os.write(mData);
				os.close();
			}
			catch (IOException e) {
				AddExceptionLog("HTTP", e);
				return false;
			}
			catch (Exception e) {
				AddExceptionLog("HTTP", e);
				return false;
			}
		}

		return true;
	}

	// [HTTP接続メソッド] //////////////////////////////////////////////////////////////////////////
	protected boolean HttpConnect() {
		AddLog("HTTP", "--- HttpConnect() ------------------------------");
		try {
			// HTTP接続実行
			mConnection.connect();
		}
		catch (IOException e) {
			AddExceptionLog("HTTP", e);
			return false;
		}
		catch (Exception e) {
			AddExceptionLog("HTTP", e);
			return false;
		}

		return true;
	}

	// [HTTP受信メソッド] //////////////////////////////////////////////////////////////////////////
	protected boolean HttpRecv() {
		AddLog("HTTP", "--- HttpRecv() ----------------------------------");
		/* Responseチェック */
		try {
			// Responses in the 4xx or 5xx range fail before the body stream is opened.
			int responseCode = mConnection.getResponseCode();
			if ( !IsValidResponse( responseCode ) ) {
				AddLog("HTTP", "Wrong Response Code !");
				return false;
			}
		}
		catch (IOException e) {
			AddExceptionLog("HTTP", e);
			return false;
		}
		catch (Exception e) {
			AddExceptionLog("HTTP", e);
			return false;
		}

		try {
			mIn = new BufferedInputStream(mConnection.getInputStream());
		}
		catch (IOException e) {
			AddExceptionLog("HTTP", e);
			return false;
		}
		catch (Exception e) {
			AddExceptionLog("HTTP", e);
			return false;
		}

		/* 受信データ量に合わせて拡張するデータバッファ作成 */
		int contentLength = mConnection.getContentLength();
		final int PROTOCOL_DATA_UNIT = 64;
		final int MAX_BUFFER_SIZE = Integer.MAX_VALUE - 8;
		long expectedSize = 0;
		if (contentLength > 0) {
			// Rounds up to the next multiple of 64 that is strictly above the length, e.g. 100
			// becomes 128 and 128 becomes 192, so room remains for the read that returns EOF.
			expectedSize = ((((long)contentLength + PROTOCOL_DATA_UNIT) / PROTOCOL_DATA_UNIT) * PROTOCOL_DATA_UNIT);
		}
		// min, not max: the first buffer is at most 64 bytes, and 0 when the length is unknown,
		// which forces a grow to 64 on the first pass.
		int dataSize = (int)Math.min(expectedSize, PROTOCOL_DATA_UNIT);
		{
			mRecvBuffer = null;
			mRecvBuffer = new byte[dataSize];
		}
		if (mRecvBuffer == null) {
			return false;
		}

		try {
			/* 全データ取得 */
			int readSize;

			do {
				// バッファが一杯(Content-Length不明時など)なら拡張する
				if (mReceivedDataLength >= dataSize) {
					if (dataSize >= MAX_BUFFER_SIZE) {
						AddLog("HTTP", "!!! receive buffer is full !!!");
						return false;
					}
					// Doubles plus 64, but snaps to expectedSize when that falls in between; for
					// Content-Length 1000 (expected 1024) the capacity goes 64, 192, 448, 960,
					// 1024.
					long newSize = (long)dataSize * 2 + PROTOCOL_DATA_UNIT;
					if (expectedSize > dataSize && expectedSize < newSize) {
						newSize = expectedSize;
					}
					// long arithmetic avoids int overflow; the capacity is capped at
					// MAX_BUFFER_SIZE, and a full buffer at the cap fails the request.
					dataSize = (int)Math.min(newSize, MAX_BUFFER_SIZE);
					mRecvBuffer = Arrays.copyOf(mRecvBuffer, dataSize);
				}
				// With no room left, read returns 0 and the loop runs again, so the buffer grows
				// on the next pass.
				readSize = mIn.read(mRecvBuffer, mReceivedDataLength, dataSize - mReceivedDataLength);
				if (readSize > 0) {
					mReceivedDataLength += readSize;
					AddLog("HTTP", "  " + readSize + " read.");
				}

				// Checked after each read, so a blocked read delays cancellation until data, EOF
				// or the read timeout.
				if (mIsCanceled) {
					AddLog("HTTP", "!!! canceled !!!");
					return false;
				}
			} while(readSize >= 0);
			// Reached only when read returns -1 at end of stream.
			return true;
		}
		catch (IOException e) {
			AddExceptionLog("HTTP", e);
			return false;
		}
		catch (Exception e) {
			AddExceptionLog("HTTP", e);
			return false;
		}
	}

	/** [送信〜データ保存実行処理] ///////////////////////////////////////////////
	*
	* <PRE>
	* 送信データ送信, responseデータ取得1回のみとする.
	* </PRE>
	*
	*/
	protected int SendRequestThread() {
		// The steps run in a fixed order (setup, connect, log, receive), and the first failure
		// returns -1.
		synchronized(this) // mConnectionが途中で変化しないように.
		{
			// HttpConnection の設定
			if ( !SetupConnection( mReadTimeoutMsec )) {
				// ERROR
				AddLog("HTTP", "SetupConnect() error !");
				return -1;
			}

			PrintRequestProperty();

			// HttpConenection接続実行
			if ( !HttpConnect() ) {
				// ERROR
				AddLog("HTTP", "HttpConnect() error !");
				return -1;
			}

			// HTTPヘッダとコネクションデータ出力
			PrintHeaders();
			PrintConnectionData();

			// HTTPデータ受信
			if ( !HttpRecv() ) {
				// ERROR
				AddLog("HTTP", "HttpRecv() error !");
				return -1;
			}

			AddLog("HTTP", "--- SendRequestThread() done. --------------");
			return 0;
		}
	}

	private void CloseConnection() {
		if (mConnection != null) {
			try {
				// Closes the response stream before disconnect, which in the finally block always
				// runs and clears the field.
				mConnection.getInputStream().close();
			}
			catch (IOException e) {
				AddExceptionLog("HTTP", e);
			}
			catch (Exception e) {
				AddExceptionLog("HTTP", e);
			}
			finally {
				mConnection.disconnect();
				mConnection = null;
			}
		}
	}

}
