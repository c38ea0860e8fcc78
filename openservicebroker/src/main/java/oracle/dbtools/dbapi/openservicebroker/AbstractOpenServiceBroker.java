package oracle.dbtools.dbapi.openservicebroker;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;

import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.tash.TashTemplate;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * What a broker handler uses of its servlet: the database, the log, JSON, templates and resources.
 */
public abstract class AbstractOpenServiceBroker extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Pattern FIRST_ORA_LINE = Pattern.compile("^ORA-", Pattern.MULTILINE);

	/** Class-path resources by path. */
	interface Resources {
		Resource get(String path);
	}

	/** Reads a stream to its end as UTF-8 text. */
	interface Streams {
		String asString(InputStream in) throws IOException;
	}

	private final transient Connection connection;

	private final transient Log log;

	private final transient ObjectMapper mapper = new ObjectMapper();

	protected AbstractOpenServiceBroker(Connection connection, Log log) {
		this.connection = connection;
		this.log = log;
	}

	/** The ords connection. */
	public Connection connection() {
		return connection;
	}

	public Log log() {
		return log;
	}

	public ObjectMapper mapper() {
		return mapper;
	}

	public JsonGenerator createGenerator(Writer writer) throws IOException {
		return mapper.getFactory().createGenerator(writer);
	}

	/** Resources of this servlet's class loader. */
	Resources classLoaderResources() {
		return path -> new Resource(getClass().getClassLoader(), path);
	}

	Streams streams() {
		return in -> new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The template of the text; no context is used (callers pass null). */
	public TashTemplate template(String text, Object context) {
		return new TashTemplate(text);
	}

	/** The script output from its first line starting with ORA-, else the whole output. */
	public String errorReport(String output) {
		Matcher ora = FIRST_ORA_LINE.matcher(output);
		return ora.find() ? output.substring(ora.start()) : output;
	}

	/** True when the value holds a double quote, a single quote or any white space. */
	public boolean containsIllegalChars(char[] value) {
		for (char c : value) {
			if (c == '"' || c == '\'' || Character.isWhitespace(c)) {
				return true;
			}
		}
		return false;
	}

	/** True when the value holds any character of illegal. */
	public boolean containsIllegalChars(String illegal, char[] value) {
		for (char c : value) {
			if (illegal.indexOf(c) >= 0) {
				return true;
			}
		}
		return false;
	}
}
