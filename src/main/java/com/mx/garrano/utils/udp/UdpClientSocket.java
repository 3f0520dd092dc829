package com.mx.garrano.utils.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * UDP客户端: 绑定本地端口收发报文, 接收带超时
 */
public class UdpClientSocket {
	private static final int BUFFER_SIZE = 4096;
	private DatagramSocket socket;

	/**
	 * @param port    本地端口
	 * @param timeout 接收超时(毫秒)
	 */
	public UdpClientSocket(int port, int timeout) throws SocketException {
		// The socket is created unbound so that address reuse can be set before bind. It has no
		// effect once the socket is bound.
		socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		// Allows send to a broadcast address.
		socket.setBroadcast(true);
		socket.bind(new InetSocketAddress(port));
		// A timeout of 0 blocks forever. Otherwise receive returns null after timeout
		// milliseconds.
		socket.setSoTimeout(timeout);
	}

	/**
	 * 发送报文到host:port
	 */
	public void send(String host, int port, byte[] bytes) throws IOException {
		DatagramPacket packet = new DatagramPacket(bytes, bytes.length, InetAddress.getByName(host), port);
		socket.send(packet);
	}

	/**
	 * 接收一个报文, 超时返回null
	 */
	public String receive() throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		try {
			socket.receive(packet);
		} catch (SocketTimeoutException e) {
			return null;
		}
		// A datagram longer than 4096 bytes is cut to the buffer and the rest is lost. Bytes are
		// decoded as UTF-8.
		return new String(packet.getData(), packet.getOffset(), packet.getLength(), "UTF-8");
	}

	/**
	 * 接收一个报文, 超时返回空字符串
	 */
	public String receiveWithTimeOutFlag() throws IOException {
		// A timeout and an empty datagram both give "", so callers cannot tell them apart.
		String data = receive();
		return data == null ? "" : data;
	}

	public void close() {
		if (socket != null) {
			socket.close();
		}
	}
}
