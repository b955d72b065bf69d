/*
 * Stand-in for the form server, which is outside the program: it serves one form from a file and
 * answers the answers sent to it with a form that says what it received. Run with the JDK alone:
 *
 *     java stubs/FormServer.java PORT FORM_FILE
 *
 * GET answers with the form encoded as the program reads it: a 2-byte count, then per item its
 * type byte and the fields that item's read() takes (strings as a 2-byte length and UTF-8). POST
 * decodes the answers and answers with text items, one an item: "check box: checked",
 * "date: 05.11.99", "number: 42", "radio: 2", "list: -1", or the type of an item without answer.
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
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FormServer {

	static final List<String> TYPES = Arrays.asList("text", "", "button", "check", "date", "radio", "list", "image",
			"separator", "number");

	public static void main(String[] args) throws IOException {

		Path formFile = Paths.get(args[1]).toAbsolutePath();

		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);

		server.createContext("/", exchange -> {

			byte[] reply = exchange.getRequestMethod().equals("POST")
					? encode(received(exchange.getRequestBody().readAllBytes()), null)
					: encode(Files.readAllLines(formFile, StandardCharsets.UTF_8), formFile.getParent());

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


	/**
	 * The answers as FormContainer.toByteArray writes them (a 2-byte count, then per item its type
	 * byte and what its write() wrote) as a form of text items, one an item.
	 */
	static List<String> received(byte[] answers) {

		ByteBuffer in = ByteBuffer.wrap(answers);

		List<String> lines = new ArrayList<>();

		for (int count = in.getShort(); count > 0; count--) {

			int type = in.get();

			lines.add("text|" + switch (type) {
				case 3 -> "check box: " + (in.get() == 1 ? "checked" : "not checked");
				case 4 -> String.format("date: %02d.%02d.%02d", in.get(), in.get(), in.get());
				case 5 -> "radio: " + in.get();
				case 6 -> "list: " + in.get();
				case 9 -> "number: " + in.getShort();
				default -> TYPES.get(type);
			});
		}

		return lines;
	}


	static void string(DataOutputStream out, String text) throws IOException {

		byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);

		out.writeShort(utf8.length);
		out.write(utf8);
	}

}
