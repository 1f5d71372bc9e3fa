/*
 * Sends text print commands to a network printer over one TCP socket, encoded as GBK, and reports
 * outcomes as "PRINT_RESULT" broadcasts that carry a "result" message and an int "status". The
 * caller sets IP and Port and calls Connet first, because every send method does nothing while the
 * socket is null. sendData writes the command once per copy. After each copy it polls the socket
 * until the reply splits into three lines, and checkReturnCode turns that reply into a status
 * code. A failing status stops the run and is broadcast.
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
import java.util.List;

public class SocketClient {

	public String IP = "";
	public int Port = 0;
	public int printPages = 1;
	private Socket socket;

	/**
	 * Set from the fifth field of the reply's first line in checkReturnCode; in this class it is
	 * only logged.
	 */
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
	 * Reuses an existing socket and waits at most 1000 ms to connect. On any exception the field
	 * is set to null and null is returned, so the caller must check the result.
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
	 * Returns true even when there was no socket. If close throws, it returns false and the field
	 * keeps the old socket.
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
		Intent intent = new Intent("PRINT_RESULT");
		intent.putExtra("result", result.getMessage());
		intent.putExtra("status", result.getStatus());
		mContext.sendBroadcast(intent);//发送广播
	}

	/**
	 * Joins all strings into a single write. It broadcasts nothing, and it drops IO errors after
	 * logging them.
	 */
	public void sendDataList(List<String> dataList, Context mContext) {
		try {
			if (socket != null) {
				OutputStream os = socket.getOutputStream();
				StringBuffer dataTemp = new StringBuffer();
				for (String s : dataList) {
					dataTemp.append(s);
				}
				os.write(dataTemp.toString().getBytes("GBK"));
				os.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes at most five reads with no pause between them. Each read sees only the bytes available
	 * at that moment, and nothing is kept between reads. If no read alone holds three lines,
	 * nothing is broadcast.
	 */
	private void checkLastStatsu(Context mContext) throws IOException {
		// ~HS: 查询打印机状态，回复为三行
		socket.getOutputStream().write("~HS".getBytes("GBK"));
		for (int i = 0; i < 5; i++) {
			InputStream is = socket.getInputStream();
			int size = is.available();
			byte[] data = new byte[size];
			is.read(data, 0, size);

			String strData = new String(data, 0, size);
			String[] lines = strData.split("\n");
			System.out.println("=====data:" + strData);
			if (lines.length == 3) {
				SendMsg(checkReturnCode(strData), mContext);
				break;
			}
		}
	}

	/**
	 * Same single write as sendDataList, followed by a status 1 "printing" broadcast. It does not
	 * wait for any reply.
	 */
	public void sendDataListForContinuous(List<String> dataList, Context mContext) {
		try {
			if (socket != null) {
				OutputStream os = socket.getOutputStream();
				StringBuffer dataTemp = new StringBuffer();
				for (String s : dataList) {
					dataTemp.append(s);
				}
				os.write(dataTemp.toString().getBytes("GBK"));
				os.flush();

				PrintResult result = new PrintResult();
				result.setMessage("打印中。。。");
				result.setStatus(1);
				SendMsg(result, mContext);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void sendData(String printCmd, Context mContext) {
		try {
			if (socket != null) {
				OutputStream os = socket.getOutputStream();

				int copies = printPages;
				for (int j = 1; j <= copies; j++) {
					os.write(printCmd.getBytes("GBK"));

					int i = 0;
					// Keeps bytes across polls so that a reply arriving in pieces is joined before
					// it is split into lines.
					ByteArrayOutputStream received = new ByteArrayOutputStream();
					toWhile:
					while (true) {
						InputStream is = socket.getInputStream();
						int size = is.available();
						byte[] data = new byte[size];
						int count = is.read(data, 0, size);
						// A read returning -1 at end of stream becomes zero bytes written.
						received.write(data, 0, Math.max(count, 0));

						String strData = received.toString();
						System.out.println("=====data:" + strData);
						String[] lines = strData.split("\n");
						if (lines.length == 3) {
							PrintResult result = checkReturnCode(strData);
							int status = result.getStatus();
							// checkReturnCode never returns 100 here, so only status 1 counts as a
							// finished copy. The status is then relabelled 100 as progress. For
							// example, with printPages 3 the second copy reports (2/3).
							if (status != 100 && status != 1) {
								SendMsg(result, mContext);
								return;
							}
							result.setStatus(100);
							result.setMessage("正在打印中，已打印(" + j + "/" + copies + ")");
							SendMsg(result, mContext);
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							break toWhile;
						} else {
							try {
								// Polls every 200 ms. The counter starts at 0 and the loop breaks
								// when it exceeds 20, which is the 22nd poll after about 4.4 s.
								// The next copy is then written without a reply.
								Thread.sleep(200);
								if (i > 20) {
									// 多次查询仍无回复，继续下一份
									break toWhile;
								}
								i++;
								continue;
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// Reached after all copies, including ones whose reply timed out, so status 1
				// success is broadcast in those cases too.
				os.flush();

				PrintResult result = new PrintResult();
				result.setMessage("打印成功");
				result.setStatus(1);
				SendMsg(result, mContext);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fields are comma-separated. Checks run in order: a stop flag in the first line's third field
	 * gives 2 when its second field is "1", otherwise 3. Then the print-error flag in the second
	 * line's fourth field gives 4, and the buffer-full flag in the first line's sixth field gives
	 * 5. Anything else is 1. Example: a first line "x,0,1" gives 3. A reply with fewer than two
	 * lines gives 0.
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

		status = 1;
		result.setStatus(status);
		result.setMessage("打印机：" + IP + ",全部打印成功！");
		return result;
	}

}
