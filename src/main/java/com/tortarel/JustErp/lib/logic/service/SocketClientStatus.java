/*
 * Asks a network printer for its state with one "~HS" command over a TCP socket and reports the
 * parsed reply as a "PRINT_STATUS_RESULT" broadcast with "result" and "status" extras. Connection
 * handling matches the print client: set IP and Port, call Connet, and check that it did not
 * return null. The status mapping is shared with that client, plus status 100 when the reply's
 * first line shows a positive count.
 */
package com.tortarel.JustErp.lib.logic.service;

import android.content.Context;
import android.content.Intent;

import com.tortarel.JustErp.lib.logic.model.PrintResult;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketClientStatus {
	public String IP = "";
	public int Port = 0;
	public int printPages = 1;
	private Socket socket;

	private int hasNoPrint = 0;

	/************************** 用于网络打印使用，带验证检查 *******************************/

	public boolean isConnected() {
		if (socket == null) {
			return false;
		}
		if (!socket.isConnected()) {
			return false;
		}
		if (socket.isClosed()) {
			return false;
		}
		return true;
	}

	/**
	 * Waits up to 1000 ms to connect. Any failure nulls the field and returns null.
	 */
	public Socket Connet() {
		try {
			if (socket == null) {
				socket = new Socket();
			}
			InetSocketAddress address = new InetSocketAddress(IP, Port);
			socket.connect(address, 1000);
		} catch (Exception e) {
			socket = null;
			e.printStackTrace();
		}
		return socket;
	}

	/**
	 * Returns false only when close throws, and in that case the socket field is not cleared.
	 */
	public boolean disconnet() {
		try {
			if (socket != null) {
				socket.close();
				socket = null;
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void SendMsg(PrintResult result, Context mContext) {
		Intent intent = new Intent("PRINT_STATUS_RESULT");
		intent.putExtra("result", result.getMessage());
		intent.putExtra("status", result.getStatus());
		mContext.sendBroadcast(intent);//发送广播
	}

	/**
	 * Does nothing without a socket. A reply is polled every 200 ms and accumulated until it
	 * splits into three lines.
	 */
	public void sendData(Context mContext) {
		try {
			if (socket != null) {
				OutputStream os = socket.getOutputStream();
				// ~HS: 查询打印机状态，回复为三行
				String statusCmd = "~HS";
				os.write(statusCmd.getBytes("GBK"));

				int i = 0;
				ByteArrayOutputStream received = new ByteArrayOutputStream();
				for(;;) {
					InputStream is = socket.getInputStream();

					int size = is.available();
					byte[] data = new byte[size];
					int count = is.read(data, 0, size);
					// Zero bytes are written when read returns -1 at end of stream.
					received.write(data, 0, Math.max(count, 0));

					String strData = received.toString();
					System.out.println("=====data:" + strData);
					String[] lines = strData.split("\n");
					// Only received data that splits into exactly three lines is parsed; otherwise
					// it is kept and polling goes on.
					if (lines.length == 3) {
						PrintResult result = checkReturnCode(strData);
						SendMsg(result, mContext);
						try {
							// Holds the calling thread for two more seconds after broadcasting.
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return;
					} else {
						try {
							Thread.sleep(200);
							// The counter exceeds 10 on the 12th empty poll, after about 2.4 s. A
							// missing reply is then reported as status 4 with the same message as
							// a printer error.
							if (i > 10) {
								os.flush();
								PrintResult result = new PrintResult();
								result.setStatus(4);
								result.setMessage("打印机：" + IP + ",打印机打印时出错，请修复好打印机继续打印");
								SendMsg(result, mContext);
								return;
							}
							i++;
							continue;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks are made in the same order as the print client: stop flags give 2 or 3, the error
	 * flag gives 4, and buffer full gives 5.
	 */
	private PrintResult checkReturnCode(String msg) {
		String[] d = msg.split("\n");
		int status;
		PrintResult result = new PrintResult();
		if(d.length < 2) {
			status = 0;
			result.setStatus(status);
			result.setMessage("打印失败2，请检查一下网络打印机是否配置正确！");
			return result;
		}

		String[] data1 = d[0].split(",");//第1行
		String[] data2 = d[1].split(",");//第2行
		String[] data3 = d[2].split(",");//第3行

		if (data1[2].equals("1")) {//打印停止
			StringBuffer message = new StringBuffer();
			message.append("打印机：" + IP + ",打印停止，");
			if (data1[1].equals("1")) {
				status = 2;
				message.append("打印机缺少打印纸张，请撕掉后一张错误打印单后添加打印纸后继继续打印！");
				result.setStatus(status);
			} else {
				status = 3;
				message.append("请检查打印机是否确认打印就绪！");
				result.setStatus(status);
			}
			result.setMessage(message.toString());
			return result;
		}

		hasNoPrint = StringUtil.toInt(data1[4]);
		System.out.println("--------hasNoPrint:" + hasNoPrint);
		if (data2[3].equals("1")) {//打印出错
			status = 4;
			result.setStatus(status);
			result.setMessage("打印机：" + IP + ",打印机打印时出错，请修复好打印机继续打印");
			return result;
		}

		if (data1[5].equals("1")) {//缓存满了
			status = 5;
			result.setStatus(status);
			result.setMessage(new StringBuffer().append("打印机：" + IP + ",打印机打印缓存区已满，请先清理一下缓存后再打印").toString());
			return result;
		}

		// Example: a first line whose fifth field is "3" gives status 100 with "(3)" in the
		// message. Otherwise the result is status 1, ready.
		if (hasNoPrint > 0) {
			status = 100;
			result.setStatus(status);
			result.setMessage(new StringBuffer().append("打印机：" + IP + ",打印机已打印(" + hasNoPrint + ")").toString());
			return result;
		}

		status = 1;
		result.setStatus(status);
		result.setMessage("打印机" + IP + "状态就绪，打印开始！");
		return result;
	}

}
