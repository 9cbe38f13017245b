/*
 * Records crashes as plain-text reports. uncaughtException gathers locale, package, device and
 * storage details plus the stack trace into one report and logs it. It writes the report as a
 * timestamped .stacktrace file when the configured directory exists, then passes the crash to the
 * handler that was the default when this object was built. caughtException writes only the stack
 * trace, for an exception the app handled itself. Both paths read the static localPath set by the
 * constructor and add the text gathered through appendLog to every stack trace, so no file is
 * written before a handler has been constructed with an existing directory.
 */
package com.norsarix.xplay.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("rawtypes")
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Captured in the constructor and called last in uncaughtException, so the previously
	 * installed handler still runs after the report is saved.
	 */
	private Thread.UncaughtExceptionHandler defaultUEH;
	private Context mContext;

	public final static String DOMEN = "203.0.113.10";
	public final static String SERVER_PATH = "/Home/UploadCrash/";


	public static final String DEFAULT_FORMAT = "yyyy-MM-dd_HH_mm_ss";
	/**
	 * Static so that caughtException, which has no instance, writes to the same directory; each
	 * new instance replaces the value.
	 */
	private static String localPath;
	private static String url;

	/**
	 * Collects text from appendLog and is appended to every stack trace string, in crash reports
	 * and handled-exception reports alike.
	 */
	public static String StoredData;

	/*
	 * a null localPath disables writing reports to disk
	 */
	public CustomExceptionHandler(Context context, String localPath) {
		CustomExceptionHandler.localPath = localPath;
		CustomExceptionHandler.url = "http://" + DOMEN + SERVER_PATH;
		this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		this.mContext = context;
	}

	public void uncaughtException(Thread t, Throwable e) {

		StringBuilder report = new StringBuilder();
		// Any failure while building the report is swallowed, so the file write and the hand-off
		// below still happen with whatever text was built.
		try {
	        Date curDate = new Date();

			report.append("Error Report collected on : ")
				.append(curDate.toString()).append('\n')
				.append('\n');
			report.append("Informations :\n");
			addInformation(report);
			report.append('\n').append('\n');
			report.append("Stack:\n");
			report.append(getStringStackTrace(e));
			report.append('\n');
			report.append("****  End of current Report ***");


			Log.e(CustomExceptionHandler.class.getName(), "Error while sendErrorMail" + report);
		} catch (Throwable ignore) {
		}



		// write report to the local path


		if (localPath != null && new File (localPath).exists()) {
			writeToFile(report.toString(), getLocalFileName(e));
		}
		// Runs after the file write so the report is on disk before the previous handler takes
		// over, which on Android usually ends the process.
		defaultUEH.uncaughtException(t, e);
	}

	public static void appendLog(String message)
	{
		// Within this class only this method changes StoredData, and each message is appended with
		// no separator, so callers add their own line breaks.
		StoredData += message;
	}
	private void addInformation(StringBuilder message) {
		message.append("Locale: ").append(Locale.getDefault()).append('\n');
		// A failed package lookup is logged and noted in the report instead of aborting it; that
		// note has no trailing newline, so the next field continues on the same line.
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			message.append("Version: ").append(pi.versionName).append('\n');
			message.append("Package: ").append(pi.packageName).append('\n');
		} catch (Exception e) {
			Log.e("CustomExceptionHandler", "Error", e);
			message.append("Could not get Version information for ").append(
					mContext.getPackageName());
		}
		message.append("Phone Model: ").append(android.os.Build.MODEL).append(
				'\n');
		message.append("Android Version: ").append(
				android.os.Build.VERSION.RELEASE).append('\n');
		message.append("Board: ").append(android.os.Build.BOARD).append('\n');
		message.append("Brand: ").append(android.os.Build.BRAND).append('\n');
		message.append("Device: ").append(android.os.Build.DEVICE).append('\n');
		message.append("Host: ").append(android.os.Build.HOST).append('\n');
		message.append("ID: ").append(android.os.Build.ID).append('\n');
		message.append("Model: ").append(android.os.Build.MODEL).append('\n');
		message.append("Product: ").append(android.os.Build.PRODUCT).append('\n');
		message.append("Type: ").append(android.os.Build.TYPE).append('\n');
		// One StatFs reading of the data partition serves both figures, so total and available
		// come from the same snapshot.
		final StatFs statFs = getStatFs();
		message.append("Total Internal memory: ").append(getTotalInternalMemorySize(statFs)).append('\n');
		message.append("Available Internal memory: ").append(getAvailableInternalMemorySize(statFs))
				.append('\n');
	}

	private StatFs getStatFs() {
		final File path = Environment.getDataDirectory();
		return new StatFs(path.getPath());
	}

	@SuppressWarnings("deprecation")
	private long getAvailableInternalMemorySize(StatFs statFs)
	{
		// The cast to long before multiplying avoids int overflow: 4096-byte blocks times
		// 1,000,000 blocks is 4,096,000,000 bytes, more than Integer.MAX_VALUE.
		return  (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
	}

	@SuppressWarnings("deprecation")
	private long getTotalInternalMemorySize(StatFs statFs)
	{
		// Uses the same long widening as the available figure; the result is the total size of the
		// data partition in bytes.
		return  (long) statFs.getBlockSize() * statFs.getBlockCount();
	}

	/**
	 * Writes only the stack trace, without device details. Because it is static, it relies on
	 * localPath from an earlier constructor call and writes nothing while that is null.
	 */
	public static void caughtException(Throwable e) {
		String msg = getStringStackTrace(e);

		SimpleDateFormat dateFormat = new SimpleDateFormat(DEFAULT_FORMAT);
		Date curDate = new Date(System.currentTimeMillis());
		String value = dateFormat.format(curDate);
		String filename = value + ".stacktrace";

		if (localPath != null && new File(localPath).exists()) {
			writeToFile(msg, filename);
		}

	}

	/**
	 * printStackTrace fills the StringWriter with the exception and its causes; the stored
	 * appendLog text follows after one space.
	 */
	private static String getStringStackTrace(Throwable e) {
		String msg = "";
		StringWriter result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);

		msg = result.toString() + " " + StoredData;

		printWriter.close();
		return  msg;
	}


	private static void writeToFile(String currentStacktrace, String filename)
	{
		String filePath = localPath + "/" + filename;

		if (!(new File(localPath).exists()))
		{
			return; // Directory does not exist, Abort.
		}

		writeFile(currentStacktrace, filePath);
	}

	/**
	 * FileWriter without the append flag truncates an existing file, so a later report with the
	 * same name replaces the earlier one; write errors are only printed.
	 */
	private static void writeFile(String currentStacktrace, String filePath) {
		try {
			BufferedWriter bos = new BufferedWriter(new FileWriter(filePath));
			bos.write(currentStacktrace);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Names a report by the current time to the second plus .stacktrace, so two crashes within the
	 * same second map to one file name.
	 */
	private String getLocalFileName(Throwable e) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(DEFAULT_FORMAT);
		Date curDate = new Date(System.currentTimeMillis());
		String value = dateFormat.format(curDate);
		return value + ".stacktrace";
	}

	private void sendToServer(String stacktrace, String filename, String url) {
		String version_app = "";
		try {
			version_app = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		try {



			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);


			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("filename", version_app
					+ "_" + filename));
			nameValuePairs.add(new BasicNameValuePair("stacktrace", stacktrace));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					"UTF-8"));
			httpClient.execute(httpPost);

		} catch (Exception e) {

			e.printStackTrace();

		}
	}
}
