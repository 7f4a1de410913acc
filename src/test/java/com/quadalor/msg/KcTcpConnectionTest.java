/*
 * Checks the push channel in two ways. End to end against the stub server, a logged-in
 * MainActivity connects and gets a session id. It receives a notice into KcUtil.noticeViewList and
 * shows the notice badge, answers the heartbeat, and reconnects after a kick. At byte level
 * against a plain ServerSocket, the test reads the client's framed, RC4-encrypted login and writes
 * server packets both whole and in pieces. It checks how the result codes affect the stored
 * session id and the connection.
 */
package com.quadalor.msg;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;

import com.quadalor.ServerTest;
import com.quadalor.activity.frame.MainActivity;
import com.quadalor.base.KcUserConfig;
import com.quadalor.util.KcRc4;
import com.quadalor.util.KcUtil;
import com.taldara.R;

import stubs.server.KcServer;

public class KcTcpConnectionTest extends ServerTest {

	@Test
	public void pushChannelLogsInPullsNoticesKeepsAliveAndReconnects() throws Exception {
		login("13800000001", "pw1234");
		MainActivity main = startApp(MainActivity.class);
		// Waits for both a connected client and a tcpsid stored from the login answer.
		waitFor(() -> server.getClientCount() == 1 && KcUserConfig.getDataString(app, "tcpsid").length() > 0);
		assertEquals(View.GONE, main.findViewById(R.id.image_tab_more_notice).getVisibility());
		String id = server.pushNotice("话费优惠来了");
		waitFor(() -> KcUtil.noticeViewList.size() == 1);
		assertEquals("话费优惠来了", KcUtil.noticeViewList.get(0).messagebody);
		assertEquals(id, KcUtil.noticeViewList.get(0).messageid);
		idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.image_tab_more_notice).getVisibility());
		// the heartbeat every MAX_PINGT_TIME: answered while the channel is up, connected again after a kick-out
		long read = KcTcpConnection.READTCPPACKAGETIME;
		heartbeat();
		// READTCPPACKAGETIME grows when a packet is read, so a later value shows the heartbeat was
		// answered.
		waitFor(() -> KcTcpConnection.READTCPPACKAGETIME > read);
		// kick(null) returns the number of clients dropped, which is one here.
		assertEquals(1, server.kick(null));
		waitFor(() -> server.getClientCount() == 0);
		// the app may see the kick-out only after the next heartbeat has gone out, so a later one connects again
		waitFor(() -> {
			heartbeat();
			return server.getClientCount() == 1;
		});
	}

	private static void heartbeat() {
		// Advances the main looper by one heartbeat period, running the ping scheduled on it.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(KcTcpConnection.MAX_PINGT_TIME));
	}

	@Test
	public void packetFramingBothWaysAndMaxConnections() throws Exception {
		KcUserConfig.setData(app, "PREFS_ID_OF_KC", "80001234");
		KcUserConfig.setData(app, "PREFS_PASSWORD_OF_KC", "pw");
		// A port that was opened and then closed has nothing listening, so the first entry of
		// jkey_tcp_port is refused and the client must try the second.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closed.close();
		ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		KcUserConfig.setData(app, "jkey_tcp_host", "127.0.0.1");
		KcUserConfig.setData(app, "jkey_tcp_port", closed.getLocalPort() + "," + ss.getLocalPort());
		KcTcpConnection c = new KcTcpConnection();
		c.connection();
		Socket s = ss.accept();
		s.setSoTimeout(5000);
		DataInputStream in = new DataInputStream(s.getInputStream());
		byte[] h = new byte[8];
		in.readFully(h);
		// The header is eight bytes: 0x20, flag, function and subtype, a two-byte serial id, and a
		// two-byte big-endian body length; the login goes out with flag 1, function 0 and subtype
		// 1.
		assertArrayEquals(new byte[] { 0x20, 1, 0, 1 }, Arrays.copyOf(h, 4));
		assertEquals(KcDataPack.SERIAL_ID, (h[4] << 8) | (h[5] & 0xff));
		byte[] body = new byte[(h[6] << 8) | (h[7] & 0xff)];
		in.readFully(body);
		String login = KcRc4.decry_RC4(body, "YOUR_RC4_KEY");
		assertTrue(login, login.contains("\"uid\":\"80001234\"") && login.contains("\"password\":\"pw\""));
		// After the first port failed, the client rewrites the port list with the working port
		// first.
		assertEquals(ss.getLocalPort() + "," + closed.getLocalPort(), KcUserConfig.getDataString(app, "jkey_tcp_port"));

		OutputStream out = s.getOutputStream();
		// Flag 0 sends the body as plain text and flag 1 sends it RC4-encrypted; only the second
		// packet carries result 0, and the wait is for its sid.
		out.write(packet(0, 0, 1, "{\"result\":\"1\",\"sid\":\"no\"}".getBytes()));
		out.write(packet(1, 0, 1, KcServer.rc4("{\"result\":\"0\",\"sid\":\"s77\"}".getBytes("UTF-8"), "RC4_KEY_PLACEHOLDER")));
		waitFor(() -> "s77".equals(KcUserConfig.getDataString(app, "tcpsid")));
		// a packet that arrives in pieces: the header in two, the body in two
		byte[] split = packet(0, 0, 1, "{\"result\":\"0\",\"sid\":\"s78\"}".getBytes());
		// The pieces are 0–3, 3–12 and 12 to the end, so the eight-byte header breaks after byte 3
		// and the body breaks after its fourth byte; the pauses let each piece arrive separately.
		for (int[] piece : new int[][] { { 0, 3 }, { 3, 12 }, { 12, split.length } }) {
			out.write(split, piece[0], piece[1] - piece[0]);
			out.flush();
			Thread.sleep(100);
		}
		waitFor(() -> "s78".equals(KcUserConfig.getDataString(app, "tcpsid")));
		out.write(packet(0, 0, 2, "{\"result\":\"4\"}".getBytes()));
		// A subtype-2 packet with result 4 keeps the connection; result 5 makes the client close
		// it, which the server side sees as end of stream (-1).
		Thread.sleep(200);
		assertTrue(c.isConnection());
		out.write(packet(0, 0, 2, "{\"result\":\"5\"}".getBytes()));
		assertEquals(-1, in.read());
		waitFor(() -> !c.isConnection());
		s.close();
		ss.close();
	}

	/** One server-to-client packet. */
	private static byte[] packet(int flag, int fn, int sub, byte[] body) {
		// Same header layout as the client's, with serial bytes 0 and 9; copyOf pads the array to
		// 8 plus the body length, and the body is copied in after the header.
		byte[] p = Arrays.copyOf(new byte[] { 0x20, (byte) flag, (byte) fn, (byte) sub, 0, 9, (byte) (body.length >> 8),
				(byte) body.length }, 8 + body.length);
		System.arraycopy(body, 0, p, 8, body.length);
		return p;
	}
}
