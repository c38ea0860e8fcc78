package oracle.dbtools.signin;

import jakarta.inject.Named;

import java.util.concurrent.TimeUnit;

import oracle.dbtools.http.cookies.HttpResponseCookie;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.ConfigurationStatus;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Configurations settings for sign-in.
 *
 */
@Provides
public abstract class SignInSettings {

  // DO NOT CHANGE ANY CONSTANT STRINGS!!
  //ONLY ADD NEW APIS
  
  /**
   * Flag to enable the Generation of an Access Token.
   */
  public static final String GENERATE_ACCESS_TOKEN_ENABLED = "security.generate.token.enabled";
  
  /**
   * The lifetime of a generated Access Token.
   */
  public static final String GENERATE_ACCESS_TOKEN_LIFETIME = "security.generate.token.lifetime";

  /**
   * Defines where {@code /sign-in/exchange} redirects after a successful sign-in.
   */
  public static final String TOKEN_EXCHANGE_REDIRECT_URL = "security.token.exchange.redirectUrl";
  
  /**
   * If Set, this defines a space separate list of origins which are exempt from request origin checks
   * for The {@code /ords/sign-in/exchange} endpoint.
   */
  public static final String TOKEN_EXCHANGE_ORIGINS = "security.token.exchange.origins";
  
  /**
   * Maximum age allowed for a JWT token.
   */
  public static final String TOKEN_EXCHANGE_JWT_ALLOWED_AGE = "security.token.exchange.jwt.allowed.age";
  
  /**
   * Optional. The one or more authenticators to use for sign-in. 	
   * Repeatable. The strategies to use. Defaults to 'DATABASE' if not set. 
   * Note: Use of more than one authentication strategy is allowed, but will require that
   * a form of User input is used to differentiate. E.g. a drop down must be used to
   * select the ORDS Authenticator type.
   */
  public static final String TOKEN_AUTHENTICATORS = "security.jwt.authenticators"; 
  
  /**
   * The SameSite value to be used for the Access Token cookie. Defaults to Strict.
   */
  public static final String TOKEN_EXCHANGE_SAMESITE = "security.token.exchange.samesite"; 

  // DO NOT CHANGE ANY CONSTANT STRINGS!!
  //ONLY ADD NEW APIS

  
  @Named("security.generate.token.enabled")
  private static final ConfigurationSetting _GENERATE_AUTH_CODE_ENABLED =
      ConfigurationSetting.setting(false)
                          .modify()
                          .global(true)
                          .status(ConfigurationStatus.UNDOCUMENTED)
                          .build();
  
  /**
   * Defaults to ten minutes. The TimeDuration text is parsed once, when the class initializes.
   */
  @Named("security.generate.token.lifetime")
  private static final ConfigurationSetting _GENERATE_AUTH_CODE_LIFETIME =
      ConfigurationSetting.setting(TimeDuration.parse("10m"))
                          .modify()
                          .global(true)
                          .status(ConfigurationStatus.UNDOCUMENTED)
                          .build();

  @Named("security.token.exchange.redirectUrl")
  private static final ConfigurationSetting _TOKEN_EXCHANGE_REDIRECT_URL =
      ConfigurationSetting.setting("/ords/admin/_sdw/")
                          .modify()
                          .global(true)
                          .status(ConfigurationStatus.UNDOCUMENTED)
                          .build();

  /*
   * Define the origins that are allowed to execute a POST to
   * /ords/sign-in/exchange. If not set or if set to empty text,
   * The server host portion (same as its own origin) is allowed.
   */
  @Named("security.token.exchange.origins")
  private static final ConfigurationSetting _TOKEN_EXCHANGE_ORIGINS =
      ConfigurationSetting.setting((String)null)
                          .modify()
                          .global(true)
                          .status(ConfigurationStatus.UNDOCUMENTED)
                          .build();
  
  /**
   * Maximum age allowed for a JWT token.
   */
  @Named("security.token.exchange.jwt.allowed.age")
  private static final ConfigurationSetting _TOKEN_EXCHANGE_JWT_ALLOWED_AGE =
          ConfigurationSetting.setting(new TimeDuration(10, TimeUnit.SECONDS))
                              .modify()
                              .status(ConfigurationStatus.UNDOCUMENTED)
                              .build();

  /*
   * Define the token authenticator to be used. Note: this is a setting
   * that can contain multiple items. 
   * The default value if not set, only 'DATABASE' will be used 
   */
  @Named("security.jwt.authenticators")
  private static final ConfigurationSetting _TOKEN_AUTHENTICATORS =
      ConfigurationSetting.setting(JWTAuthenticators.class, 
                                   JWTAuthenticators.DATABASE,
                                   SignInMessages.from("TOKEN_AUTHENTICATORS_DESC"));
  
  /**
   * <p>The SameSite value to set on the cookie (Strict, Lax or None).</p>
   * 
   * <p>By default is "Strict".</p>
   */
  @Named("security.token.exchange.samesite")
  private static final ConfigurationSetting _TOKEN_EXCHANGE_SAMESITE =
      ConfigurationSetting.setting(HttpResponseCookie.SameSite.class, HttpResponseCookie.SameSite.STRICT)
                          .modify()
                          .status(ConfigurationStatus.UNDOCUMENTED)
                          .build();
}
