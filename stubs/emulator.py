# Stand-in for the Android emulator emulator-5556 (none can run here): it speaks just enough
# of the adb transport on 127.0.0.1:5557 for the real adb server to list it as a device.
import socket, struct, threading

def send(conn, cmd, arg0, arg1, data=b''):
	word = struct.unpack('<I', cmd)[0]
	conn.sendall(struct.pack('<6I', word, arg0, arg1, len(data), sum(data), word ^ 0xffffffff) + data)

def recv(conn, size):
	data = b''
	while len(data) < size:
		chunk = conn.recv(size - len(data))
		if not chunk:
			raise EOFError
		data += chunk
	return data

def serve(conn):
	try:
		while True:
			cmd, arg0, arg1, length = struct.unpack('<4s3I', recv(conn, 24)[:16])
			recv(conn, length)
			if cmd == b'CNXN':
				send(conn, b'CNXN', 0x01000000, 4096, b'device::\0')
			elif cmd == b'OPEN':
				send(conn, b'CLSE', 0, arg0)
	except (EOFError, OSError):
		conn.close()

server = socket.socket()
server.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
server.bind(('127.0.0.1', 5557))
server.listen()
try:
	with socket.create_connection(('127.0.0.1', 5037), timeout=2) as adb:
		adb.sendall(b'0012host:emulator:5557')
except OSError:
	pass
print('emulator-5556 ready', flush=True)
while True:
	threading.Thread(target=serve, args=(server.accept()[0],), daemon=True).start()
