/*
 * Checks two wire formats without Android: how DownloadIP turns the IP server's XML reply into a
 * result code plus address and port, and the byte framing of UpdateDeviceCmd.
 */
package com.su;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.su.cmd.UpdateDeviceCmd;
import com.su.downloadip.DownloadIP;

import org.junit.Test;

public class ProtocolTest {

	/**
	 * Wraps the given fields in the sssh/ipservice/requestres envelope the parser reads.
	 */
	private static String reply(String fields) {
		return "<sssh><ipservice><requestres>" + fields + "</requestres></ipservice></sssh>";
	}

	@Test
	public void theIpServersReplyIsReadByItsResultAndReason() {
		DownloadIP ip = DownloadIP.getInstance();
		assertEquals(DownloadIP.RESULT_SUCCESS, ip.parseResult(reply(
				"<result>true</result><reason>ok</reason><ip>127.0.0.1</ip><port>9999</port>")));
		assertEquals("127.0.0.1", ip.getIP());
		assertEquals(9999, ip.getPort());
		assertEquals(DownloadIP.RESULT_NO_ID, ip.parseResult(reply("<result>false</result><reason>no-id</reason>")));
		assertEquals(DownloadIP.RESULT_NO_IP, ip.parseResult(reply("<result>false</result><reason>no-ip</reason>")));
		// A cut-off document, a success without its port and a reply without a result all give
		// RESULT_PARSE_FAIL rather than a reason code.
		assertEquals(DownloadIP.RESULT_PARSE_FAIL, ip.parseResult("<sssh><ipservice>"));
		assertEquals(DownloadIP.RESULT_PARSE_FAIL, ip.parseResult(reply(
				"<result>true</result><reason>ok</reason><ip>127.0.0.1</ip>")));
		assertEquals(DownloadIP.RESULT_PARSE_FAIL, ip.parseResult(reply("<reason>no-id</reason>")));
	}

	@Test
	public void anUpdateDeviceCommandIsFramedStartTypeStateDataEnd() {
		// Expected frame: start byte 2, command byte 1, then type 3, id 7, state 1 and data length
		// 3 as big-endian ints, the three data bytes and end byte 3; the second command has no
		// data, so its length int is 0.
		assertArrayEquals(new byte[] { 2, 1, 0, 0, 0, 3, 0, 0, 0, 7, 0, 0, 0, 1, 0, 0, 0, 3, 9, 8, 7, 3 },
				new UpdateDeviceCmd(3, 7, 1, new byte[] { 9, 8, 7 }).toBytes());
		assertArrayEquals(new byte[] { 2, 1, 0, 0, 0, 1, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 3 },
				new UpdateDeviceCmd(1, 2, 0).toBytes());
	}
}
