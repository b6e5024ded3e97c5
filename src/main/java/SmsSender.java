/*
 * Runs a dialog for sending a text message. The constructor starts a worker thread that blocks on
 * the worker object's monitor. beginSend or beginDualSend splits the message into lines, sets the
 * addresses, part count and callback, resets status to 0 and marks the canvas as in a dialog. send
 * then sets status 1 and notifies the worker. When it wakes with status 1 and a phone number set,
 * run goes through each part and reports success through callback.handleAction(recordId, 1) with
 * status 2, or sets status 3 on failure.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * 短信发送界面
 * 
 */
public final class SmsSender  implements Runnable {
	public GameCanvas screen; // 画布

	public int status;

	private String phoneNumber;

	private String address;

	private String altAddress;

	/**
	 * Alternates between address and altAddress for each part of a dual send, and keeps its value
	 * from one send to the next.
	 */
	private int sendPhase;

	private boolean alternate;

	private int partCount;

	private boolean cancelled;

	private Renderable callback;

	private int recordId;

	private Thread worker;

	public String textOne = "发送成功";

	public String textTwo = "发送失败";

	public String textThree = "短信发送中...";

	private int pendingCount = 0;

	public int currentLine;

	public String[] lines;
	public int scrollOffset;

	public int width;

	public int height;
	public Font font;
	public int color = 0xFF0000;
	public int lineSpacing = 10;

	public SmsSender(GameCanvas screen, int w, int h, Font font) {

		this.screen = screen;
		width = w;
		height = h;
		this.font = font;
		cancelled = false;
		 worker = new Thread(this);

		 worker.start();
	}

	public final void beginSend(
			String message,
			String primaryAddress,
			String config,
			Renderable callback,
			int recordId) {
		address = primaryAddress;
		address = GraphicsUtil.getVariantStrings()[0];
		phoneNumber = config;
		phoneNumber = GraphicsUtil.getVariantString();
		partCount = 1;
		this.callback = callback;
		this.recordId = recordId;

		lines = null;
		scrollOffset = 0;
		currentLine = 0;
		lines = splitLines(message, width - 20);
		status = 0;
		screen.inDialog = true;
		alternate = false;

	}

	public final void beginDualSend(
			String line,
			String secondaryAddress,

			String thirdAddress,
			String config,
			Renderable callback,
			int recordId) {
		address = secondaryAddress;
		altAddress = thirdAddress;
		address = GraphicsUtil.getVariantStrings()[0];
		altAddress = GraphicsUtil.getVariantStrings()[1];
		phoneNumber = config;
		phoneNumber = GraphicsUtil.getVariantString();
		partCount = 2;
		this.callback = callback;
		int i = 3;
		this.recordId = i;

		lines = null;
		scrollOffset = 0;
		currentLine = 0;
		lines = splitLines(line, width - 20);
		status = 0;
		screen.inDialog = true;
		alternate = true;

	}

	/**
	 * 发送 短信
	 */
	public void send() {

		setStatus(1);
		// The worker only wakes if it is already waiting, because notify is not remembered for a
		// later wait.
		synchronized (worker) {
			try {
				worker.notify();
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
	}

	private void setStatus(int status) {
		this.status = status;
		currentLine = 0;
	}

	private static boolean isValid(String address, String phoneNumber) {

		return true;
	}

	public final void run() {

		while (true) {

			synchronized (worker) {
				try {
					worker.wait();
				} catch (Exception err) {
					err.printStackTrace();
				}

			}

			// Because phoneNumber is cleared below, a later wake without a new begin call does
			// nothing.
			if (phoneNumber != null && status == 1) {
				boolean success = false;
				for (int i = 0; i < partCount; i++) {
					if (alternate) {
						if (sendPhase == 0) {
							success = isValid(address, phoneNumber);
							sendPhase = 1;
						} else {
							success = isValid(altAddress, phoneNumber);
							sendPhase = 0;
						}
					} else {
						success = isValid(address, phoneNumber);

					}
					if (!success) {
						break;
					}
				}
				address = null;

				if (success) {
					callback.handleAction(recordId, 1);
					setStatus(2);
				} else {
					setStatus(3);
				}

				phoneNumber = null;
			}
		}
	}

	/**
	 * Breaks text at each '&' and wherever the next character would make the line reach maxWidth.
	 * For "ab&cd" with narrow characters the result is "ab" and "cd". Empty text returns null.
	 */
	private String[] splitLines(String text, int maxWidth) {

		Vector vector = new Vector();

		String line = null;
		int i = 1;
		int j = 0;
		while (i <= text.length()) {

			// The j < i - 1 test ignores an '&' that starts a line, so that '&' stays in the text.
			if (text.charAt(i - 1) == '&' && j < i - 1) {
				vector.addElement(text.substring(j, i - 1));
				j = i;
				i++;
			} else if (font.stringWidth(text.substring(j, i)) < maxWidth) {
				if (i == text.length()) {
					vector.addElement(text.substring(j, i));
				}
				i++;
			} else {
				i -= 1;
				vector.addElement(text.substring(j, i));
				j = i;
			}
		}

		if (vector.size() > 0) {
			String[] lines = new String[vector.size()];
			for (i = 0; i < lines.length; i++) {
				lines[i] = (String) vector.elementAt(i);
			}

			return lines;
		} else {
			return null;
		}

	}

}
