/*
 * Wires the server by hand and starts Jetty. The constructor loads the @Named SignInSettings,
 * binds the connection under ords, provides a Log and a UTC clock, and marks as unavailable each
 * authenticator class the settings do not list. start builds each servlet through build, which
 * fills constructor parameters from named bindings, the settings file or further built types, and
 * caches every instance. Each servlet's path templates are routed through one Dispatcher mounted
 * on every path under /ords, which turns HttpErrorException into a JSON error body.
 */
package oracle.dbtools.server;

import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Parameter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.time.Clock;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.util.MatchingTemplate;
import oracle.dbtools.dbapi.openservicebroker.OpenServiceBrokerServlet;
import oracle.dbtools.http.errors.HttpErrorException;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.signin.DatabaseApplicationSignInExchangeTokenAuthenticator;
import oracle.dbtools.signin.JWTAuthenticators;
import oracle.dbtools.signin.OCISignInExchangeTokenAuthenticator;
import oracle.dbtools.signin.SignInExchange;
import oracle.dbtools.signin.SignInSettings;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * The start: reads the settings, builds the servlets through their @Inject constructors and serves
 * them with Jetty under one dispatcher.
 */
public final class Start {

  /** The context path under which the code's own default paths (/ords/...) lie. */
  private static final String CONTEXT_PATH = "/ords";

  private static final List<Class<? extends HttpServlet>> SERVLETS =
      List.of(SignInExchange.class, OpenServiceBrokerServlet.class);

  private final Properties file;
  private final Map<String, Object> bindings = new HashMap<>();
  private final Map<String, ConfigurationSetting> settings = new HashMap<>();
  private final Map<Class<?>, Object> provided = new HashMap<>();
  private final Set<Class<?>> unavailable = new HashSet<>();

  private Start(Properties file) throws Exception {
    this.file = file;
    // Each static SignInSettings field with @Named becomes a known setting whose default setting()
    // falls back to. setAccessible lets private fields be read.
    for (Field field : SignInSettings.class.getDeclaredFields()) {
      Named name = field.getAnnotation(Named.class);
      if (name != null) {
        field.setAccessible(true);
        settings.put(name.value(), (ConfigurationSetting) field.get(null));
      }
    }
    // The only named binding. Other named parameters come from the file or from setting defaults.
    bindings.put("ords", DriverManager.getConnection(file.getProperty("jdbc.url", "jdbc:standin:stubs/standin.properties")));
    provided.put(Log.class, new Log("oracle.dbtools.server"));
    provided.put(Clock.class, Clock.systemUTC());
    Set<JWTAuthenticators> named = EnumSet.noneOf(JWTAuthenticators.class);
    String authenticators = file.getProperty(SignInSettings.TOKEN_AUTHENTICATORS);
    if (authenticators == null) {
      named.add((JWTAuthenticators) settings.get(SignInSettings.TOKEN_AUTHENTICATORS).defaultValue());
    } else {
      // Names are split on commas or white space after trimming, so ' oci, database' gives OCI and
      // DATABASE. An unknown name makes valueOf throw, and the start fails.
      for (String authenticator : authenticators.trim().split("[,\\s]+")) {
        named.add(JWTAuthenticators.valueOf(authenticator.toUpperCase()));
      }
    }
    // Building an unavailable class throws IllegalStateException, so a constructor asking for one
    // gets null if the parameter is @Optional and fails otherwise.
    if (!named.contains(JWTAuthenticators.OCI)) {
      unavailable.add(OCISignInExchangeTokenAuthenticator.class);
    }
    if (!named.contains(JWTAuthenticators.DATABASE)) {
      unavailable.add(DatabaseApplicationSignInExchangeTokenAuthenticator.class);
    }
  }

  public static void main(String[] args) throws Exception {
    Properties file = new Properties();
    try (Reader in = Files.newBufferedReader(Path.of(args[0]))) {
      file.load(in);
    }
    start(file).join();
  }

  /** Starts the server on the port of the settings (0 takes a free one). */
  public static Server start(Properties file) throws Exception {
    Start start = new Start(file);
    // Taken from provided, so the dispatcher logs to the same Log the servlets receive.
    Log log = start.build(Log.class);
    Dispatcher dispatcher = new Dispatcher(log);
    for (Class<? extends HttpServlet> type : SERVLETS) {
      HttpServlet servlet = start.build(type);
      for (PathTemplate path : type.getAnnotation(Dispatches.class).value()) {
        dispatcher.routes.put(new MatchingTemplate(path.value()), servlet);
      }
    }
    // Port 0 lets the system choose a free port, which can be read from the connector afterwards.
    Server server = new Server(Integer.parseInt(file.getProperty("port", "8080")));
    ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
    context.setContextPath(CONTEXT_PATH);
    context.addServlet(new ServletHolder(dispatcher), "/*");
    server.setHandler(context);
    server.start();
    log.info("Serving " + server.getURI());
    return server;
  }

  /** The instance of a type, built once through its @Inject (or no-argument) constructor. */
  private <T> T build(Class<T> type) throws Exception {
    Object instance = provided.get(type);
    if (instance == null) {
      if (unavailable.contains(type)) {
        throw new IllegalStateException(type.getName() + " is not configured");
      }
      Constructor<?> constructor = null;
      // When several constructors carry @Inject, the last one seen wins. With none,
      // getDeclaredConstructor requires a declared no-argument constructor and throws if there is
      // none.
      for (Constructor<?> candidate : type.getDeclaredConstructors()) {
        if (candidate.isAnnotationPresent(Inject.class)) {
          constructor = candidate;
        }
      }
      if (constructor == null) {
        constructor = type.getDeclaredConstructor();
      }
      Parameter[] parameters = constructor.getParameters();
      Object[] arguments = new Object[parameters.length];
      for (int i = 0; i < parameters.length; i++) {
        try {
          arguments[i] = argument(parameters[i]);
        } catch (IllegalStateException e) {
          // An IllegalStateException from an unset name or an unavailable type leaves an @Optional
          // argument null. Any other exception propagates.
          if (!parameters[i].isAnnotationPresent(Optional.class)) {
            throw e;
          }
        }
      }
      constructor.setAccessible(true);
      instance = constructor.newInstance(arguments);
      // Cached only after construction succeeds, so each type is built at most once per Start and
      // every later request shares that instance.
      provided.put(type, instance);
    }
    return type.cast(instance);
  }

  private Object argument(Parameter parameter) throws Exception {
    Named name = parameter.getAnnotation(Named.class);
    if (name == null) {
      return build(parameter.getType());
    }
    // A binding wins over a setting of the same name. null means neither the file nor a default
    // gave a value.
    Object value = bindings.containsKey(name.value()) ? bindings.get(name.value()) : setting(name.value(), parameter.getType());
    if (value == null) {
      throw new IllegalStateException(name.value() + " is not set");
    }
    return value;
  }

  /** The file's value converted to the type, else the setting's default. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private Object setting(String name, Class<?> type) {
    String text = file.getProperty(name);
    // A blank value counts as absent. A name that is not a known setting and has no value yields
    // null, which argument reports as not set.
    if (text == null || text.isBlank()) {
      ConfigurationSetting setting = settings.get(name);
      return setting == null ? null : setting.defaultValue();
    }
    text = text.trim();
    // Conversion follows the parameter type: ' true ' becomes Boolean.TRUE, an enum name is
    // upper-cased before lookup, and any other type gets the trimmed string.
    if (type == boolean.class || type == Boolean.class) {
      return Boolean.valueOf(text);
    } else if (type == TimeDuration.class) {
      return TimeDuration.parse(text);
    } else if (type.isEnum()) {
      return Enum.valueOf((Class<Enum>) type, text.toUpperCase());
    }
    return text;
  }

  /** Hands each request to the servlet whose path template matches, else 404. */
  private static final class Dispatcher extends HttpServlet {
    private static final long serialVersionUID = 1L;
    private final Map<MatchingTemplate, HttpServlet> routes = new LinkedHashMap<>();
    private final transient Log log;

    private Dispatcher(Log log) {
      this.log = log;
    }

    @Override
    public void init() throws ServletException {
      // A servlet is registered once for each of its templates, so values repeat. The set
      // initializes each servlet once with the dispatcher's config.
      for (HttpServlet servlet : Set.copyOf(routes.values())) {
        servlet.init(getServletConfig());
      }
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
      // Path info is null for a request to the context root itself.
      String path = req.getPathInfo() == null ? "/" : req.getPathInfo();
      for (Map.Entry<MatchingTemplate, HttpServlet> route : routes.entrySet()) {
        if (route.getKey().matches(path)) {
          try {
            // The cast picks the public service overload, because the protected one of another
            // HttpServlet instance is not callable from here. That overload then dispatches by
            // method.
            route.getValue().service((javax.servlet.ServletRequest) req, resp);
          } catch (HttpErrorException e) {
            error(resp, e);
          }
          // Only the first matching template is tried, even when its servlet fails.
          return;
        }
      }
      resp.sendError(HttpServletResponse.SC_NOT_FOUND);
    }

    private void error(HttpServletResponse resp, HttpErrorException e) throws IOException {
      // Only problems marked for audit are logged. The client gets the same body either way.
      if (e.problem() != null && e.problem().audit()) {
        log.warning("Refused with status " + e.status() + ": " + e.getMessage());
      }
      // The ordered map puts message before reason in the JSON. reason carries target and message
      // when the exception has one.
      Map<String, Object> body = new LinkedHashMap<>();
      body.put("message", e.getMessage());
      if (e.getReason() != null) {
        Map<String, Object> reason = new LinkedHashMap<>();
        reason.put("target", e.getReason().target());
        reason.put("message", e.getReason().message());
        body.put("reason", reason);
      }
      // Status and content type are set before getWriter, because the writer's encoding is fixed
      // once it is obtained.
      resp.setStatus(e.status());
      resp.setContentType(ContentTypes.JSON.mediaType());
      new ObjectMapper().writeValue(resp.getWriter(), body);
    }
  }
}
