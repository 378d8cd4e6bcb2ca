package com.garvelia.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 전문을 폴더 안의 일자별 로그 파일(yyyyMMdd.log)에 덧붙여 기록한다.
 * 한 항목은 시각과 송신(0)/수신(1) 표시로 시작하고, ']'로 끝나는 문자열 조각에서 줄을 바꾼다.
 * 그래서 "ReqTelegram[", 전문, "]"이 한 줄로 남는다.
 */
public class Log {
	private final File folder;
	/** 다음 조각이 새 항목의 시작인지 여부 */
	private boolean entryStart = true;

	public Log(String folder) {
		this.folder = new File(folder);
	}

	public void writeToLogFile(String text, int kind) {
		write(text.getBytes(), kind, text.endsWith("]"));
	}

	public void writeToLogFile(byte[] data, int kind) {
		write(data, kind, false);
	}

	private void write(byte[] data, int kind, boolean entryEnd) {
		folder.mkdirs();
		File file = new File(folder, Util.getCurrentTime("yyyyMMdd", null) + ".log");
		// 로그 기록 실패가 거래를 막지 않도록 오류는 무시한다
		try (FileOutputStream out = new FileOutputStream(file, true)) {
			if (entryStart) {
				out.write(("[" + Util.getCurrentTime(null, null) + "][" + (kind == 0 ? "SEND" : "RECV") + "] ").getBytes());
			}
			out.write(data);
			if (entryEnd) {
				out.write('\n');
			}
			entryStart = entryEnd;
		} catch (IOException e) {
		}
	}
}
