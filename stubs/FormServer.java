/*
 * Stand-in for the form server, which is outside the program: it serves one form from a file and
 * answers sent answers with a form that says what it received. Run with the JDK alone:
 *
 *     java stubs/FormServer.java PORT FORM_FILE
 *
 * GET answers with the form encoded as the program reads it: a 2-byte count, then per item its
 * type byte and the fields that item's read() takes (strings as a 2-byte length and UTF-8).
 *
 * The form file holds one item a line, its type and then its fields, split by '|':
 *   text|LABEL   button|LABEL[|URL]   check|LABEL   date   radio|OPTION|...   list|ENTRY|...
 *   image|PNG (beside the form file)   separator   number|LABEL|STEP|MIN|MAX|VALUE
 */
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

public class FormServer {

	static final List<String> TYPES = Arrays.asList("text", "", "button", "check", "date", "radio", "list", "image",
			"separator", "number");

	public static void main(String[] args) throws IOException {

		Path formFile = Paths.get(args[1]).toAbsolutePath();

		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);

		server.createContext("/", exchange -> {

			byte[] reply = encode(Files.readAllLines(formFile, StandardCharsets.UTF_8), formFile.getParent());

			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});

		server.start();

		System.out.println("form server: http://localhost:" + args[0] + "/ serves " + formFile);
	}


	static byte[] encode(List<String> lines, Path folder) throws IOException {

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);

		lines = lines.stream().filter(line -> !line.trim().isEmpty()).toList();

		out.writeShort(lines.size());

		for (String line : lines) {

			String[] fields = line.split("\\|", -1);

			int type = TYPES.indexOf(fields[0]);

			out.writeByte(type);

			switch (type) {

			case 0, 3 -> string(out, fields[1]);

			case 2 -> {
				string(out, fields[1]);
				out.writeByte(fields.length > 2 ? 1 : 0);
				if (fields.length > 2)
					string(out, fields[2]);
			}

			case 5, 6 -> {
				if (type == 5)
					out.writeByte(fields.length - 1);
				else
					out.writeShort(fields.length - 1);
				for (int i = 1; i < fields.length; i++)
					string(out, fields[i]);
			}

			case 7 -> {
				byte[] png = Files.readAllBytes(folder.resolve(fields[1]));
				out.writeShort(png.length);
				out.write(png);
			}

			case 9 -> {
				string(out, fields[1]);
				out.writeByte(Integer.parseInt(fields[2]));
				for (int i = 3; i < 6; i++)
					out.writeShort(Integer.parseInt(fields[i]));
			}
			}
		}

		return bytes.toByteArray();
	}


	static void string(DataOutputStream out, String text) throws IOException {

		byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);

		out.writeShort(utf8.length);
		out.write(utf8);
	}

}
