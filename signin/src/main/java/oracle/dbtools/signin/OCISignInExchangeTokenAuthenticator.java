package oracle.dbtools.signin;

import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.json.JsonObject;

import java.time.Clock;
import java.util.List;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.AutonomousDatabaseJWT;
import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.auth.jwt.InvalidTimeValueException;
import oracle.dbtools.auth.jwt.JSONWebToken;
import oracle.dbtools.auth.privileges.builtin.BuiltInRoles;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Verifies that an OCI SignIn JWT token can be exchanged for continued access
 * to ORDS.
 * <p>
 * This authentication flow supports OCI identity tokens obtained during
 * authentication to the OCI Console.
 *
 * <p>
 * A token is accepted as follows:
 * <ul>
 * <li>The ORDS instance must be configured with the public JWT key.
 * <li>The token must be verified using the configured public key.
 * <li>The token must not be older than the configured allowed age.
 * <li>The token should identify a <i>subject</i>. If a cloud username is
 * specified, the <i>subject</i> must be <tt>SSO</tt>, and a <tt>SSO</tt>
 * <i>subject</i> requires a cloud username.
 * <li>The tenant name claim must match the Cloud Identity
 * <tt>TENANT_OCID</tt> property from the Oracle Databases <tt>V$PDBS</tt> view.
 * <li>The cloud database name claim must match the <tt>DATABASE_OCID</tt> from
 * the Oracle Databases <tt>V$PDBS</tt> view.
 * <li>The database name claim must match the <tt>DATABASE_NAME</tt> from
 * the Oracle Databases <tt>V$PDBS</tt> view.
 * <li>The <tt>roles</tt> claim must include the <tt>CONSOLE_ADMIN</tt> role.
 * <p>
 * </ul>
 */
@Provides
public class OCISignInExchangeTokenAuthenticator {

	/**
	 * Verify the non-null JWT <code>token</code> specifies a valid JWT OCI Platform
	 * directed token. A JWT token is verified if its signature can be verified and
	 * the token identifies a valid subject with the <tt>CONSOLE_ADMIN</tt> role.
	 * <p>
	 * If any of the prerequisite verification fails, then the supplied
	 * <code>token</code> represents an <i>invalid</i> authentication attempt by
	 * the caller.
	 * <p>
	 *
	 * @param token
	 *            the JWT token
	 *
	 * @return the non-null {@link AuthenticationResult} object identifying success
	 *         or failure
	 */
	protected AuthenticationResult verify(String token) {
		try {
			JsonObject unverifiedJsonPayload = jwt.parse(token, false);
			if (unverifiedJsonPayload == null) {
				// A null first parse is reported as a bad exchange request (27003). This exception
				// is not caught here and propagates to the caller, unlike the other failures,
				// which return invalid.
				throw new BadTokenExchangeRequestException(27003);
			}
			// A null result from this parse falls through to the invalid result at the end.
			JsonObject jsonPayload = jwt.parse(token);
			if (jsonPayload != null) {
				AutonomousDatabaseJWT adbJWT = AutonomousDatabaseJWT.builder().token(jsonPayload)
						.build();
				// Checks run in order: cloud identity, then subject, then roles. The first failing
				// check logs its reason and the token is rejected.
				if (verifyCloudIdentity(adbJWT)) {
					String subject = verifySubjectIdentity(adbJWT);
					if (subject != null) {
						List<AutonomousDatabaseJWT.Role> roles = adbJWT.roles();
						if (!roles.isEmpty()) {
							for (AutonomousDatabaseJWT.Role roleObject : roles) {
								// An exact, case-sensitive match on the role name; the first
								// CONSOLE_ADMIN entry accepts the token.
								if (CONSOLE_ADMIN_ROLE.equals(roleObject.name)) {
									return validResult(clientIdentifier(subject));
								}
							}
							log.info("SignInExchangeTokenAuthenticator - JSON Web Token roles does not specify required CONSOLE_ADMIN role");
						} else {
							log.info("SignInExchangeTokenAuthenticator - JSON Web Token does not specify any roles");
						}
					}
				}
			}
		} catch (InvalidTimeValueException e) {
			// Only time-claim errors are caught; they turn into an invalid result.
			log.info("SignInExchangeTokenAuthenticator - JSON Web Token due to an invalid time property");
			log.fine(e);
		}
		return AuthenticationResult.invalid();
	}

	/**
	 * Initializes the token exchange authenticator with all required dependencies.
	 *
	 * @param publicKeyB64
	 *            the Base64-encoded public key used to verify tokens
	 * @param allowedAge
	 *            the allowed OCI JWT token age
	 * @param principals
	 *            the non-null {@link RoleBasedPrincipals} instance which will be used to
	 *            build the JWT principal for continued authorization decisions by ORDS
	 * @param log
	 *            the non-null log instance for diagnostic logging
	 * @param clock
	 *            the non-null {@link Clock} used to measure and compare time
	 * @param cloudIdentity
	 *            non-null {@link CloudIdentity} of the database
	 */
	@Inject
	public OCISignInExchangeTokenAuthenticator(@Named("security.jwt.publicKey") String publicKeyB64,
			@Named("security.token.exchange.jwt.allowed.age") TimeDuration allowedAge, RoleBasedPrincipals principals,
			Log log, Clock clock, CloudIdentity cloudIdentity) {
		this.principals = principals;
		this.log = log;
		this.jwt = JSONWebToken.builder()
				.allowedAge(allowedAge)
				.clock(clock)
				.log(log)
				.publicKeyB64(publicKeyB64).build();
		this.cloudIdentity = cloudIdentity;
	}

	protected AuthenticationResult validResult(String subject) {
		// Every accepted token gets the same fixed set of roles. Only the subject passed in varies
		// between principals.
		RoleBasedPrincipal principal = principals.builder(subject)
				.add("SQL Developer")
				.add("SODA Developer")
				.add("SQL Administrator")
				.add("Console Admin")
				.add(BuiltInRoles.VEC_DB)
				.build();
		return AuthenticationResult.valid(principal);
	}

	/**
	 * Determines the subject identity of the token for granting ORDS resources.
	 * <p>
	 * A token that contains a <i>subject</i> of <tt>SSO</tt> is resolved to its
	 * cloud username. A token with any other <i>subject</i> is accepted only if it
	 * does not specify a cloud username.
	 *
	 * @param adbJWT
	 *            JWT instance
	 *
	 * @return a verified subject identity, or <code>null</code> if
	 *         the subject could not be verified
	 */
	protected String verifySubjectIdentity(AutonomousDatabaseJWT adbJWT) {
		String subject = adbJWT.sub();
		if (subject == null) {
			log.info("SignInExchangeTokenAuthenticator - JSON Web Token subject is not specified");
			return null;
		}
		String cloudUsername = adbJWT.cloudUsername();
		// The rules are: a missing sub is rejected; a cloud username with a non-SSO sub is
		// rejected; SSO without a username is rejected; SSO with a username returns the username;
		// any other sub is returned as is.
		if ((cloudUsername != null) && !SSO_SUBJECT.equals(subject)) {
			log.info("SignInExchangeTokenAuthenticator - JSON Web Token subject is not SSO");
			return null;
		}
		if (SSO_SUBJECT.equals(subject)) {
			if (cloudUsername == null) {
				log.info("SignInExchangeTokenAuthenticator - JSON Web Token does not specify a cloud username for SSO subject");
				return null;
			}
			return cloudUsername;
		}
		return subject;
	}

	/**
	 * For an OCI user OCID, returns the part after the last '.'; otherwise the
	 * subject unchanged.
	 */
	private String clientIdentifier(String subject) {
		// The prefix test ignores case. For example, "OCID1.USER.oc1..abc" gives "abc". A subject
		// ending in "." gives an empty string.
		if (subject != null && subject.toLowerCase()
				.startsWith(OCID_USER_PREFIX)) {
			int lastSeparatorIndex = subject.lastIndexOf('.');
			// The prefix itself contains dots, so the index is always past the prefix start.
			if (lastSeparatorIndex > 0 && lastSeparatorIndex < subject.length()) {
				return subject.substring(lastSeparatorIndex + 1);
			}
		}
		return subject;
	}

	/**
	 * Verifies the Cloud Identity attributes for the Autonomous Database match
	 * values identified in the JWT token. If the cloud identity attributes do not
	 * match then the JWT token may belong to another Autonomous Database.
	 *
	 * @param adbJWT
	 *            JWT instance
	 *
	 * @return <code>true</code> if the cloud identity attributes of <code>adbJWT</code> are verified; <code>false</code> otherwise
	 */
	private boolean verifyCloudIdentity(AutonomousDatabaseJWT adbJWT) {
		// When the identity is unavailable and the token carries none of the three claims, every
		// comparison below is null against null, so the token passes this check.
		if (!cloudIdentity.isAvailable()
				&& hasCloudIdentityClaims(adbJWT)) {
			log.info("SignInExchangeTokenAuthenticator - Cloud Identity is unavailable; JSON Web Token cloud identity claims can not be verified");
			return false;
		}
		// Each pair matches only if both sides are null or both are equal. A value on one side
		// only is a mismatch. Database name and tenant compare case-sensitively; the database OCID
		// comparison ignores case.
		if (cloudIdentity.databaseName() == null && adbJWT.databaseName() == null
				|| cloudIdentity.databaseName() != null && cloudIdentity.databaseName().equals(adbJWT.databaseName())) {
			if (cloudIdentity.databaseOCID() == null && adbJWT.cloudDatabaseName() == null
					|| cloudIdentity.databaseOCID() != null && cloudIdentity.databaseOCID().equalsIgnoreCase(adbJWT.cloudDatabaseName())) {
				if (cloudIdentity.tenantOCID() == null && adbJWT.tenantName() == null
						|| cloudIdentity.tenantOCID() != null && cloudIdentity.tenantOCID().equals(adbJWT.tenantName())) {
					return true;
				} else {
					log.info("SignInExchangeTokenAuthenticator - JSON Web Token tenant name does not match the Cloud Identity tenant OCID");
				}
			} else {
				log.info("SignInExchangeTokenAuthenticator - JSON Web Token cloud database name does not match the Cloud Identity database OCID");
			}
		} else {
			log.info("SignInExchangeTokenAuthenticator - JSON Web Token database name does not match the Cloud Identity database name");
		}
		return false;
	}

	/**
	 * Any single claim is enough to require an available cloud identity.
	 */
	private boolean hasCloudIdentityClaims(AutonomousDatabaseJWT adbJWT) {
		return adbJWT.databaseName() != null || adbJWT.cloudDatabaseName() != null || adbJWT.tenantName() != null;
	}
	private final CloudIdentity cloudIdentity;
	private final JSONWebToken jwt;
	private final Log log;
	private final RoleBasedPrincipals principals;
	private static final String SSO_SUBJECT = "SSO";
	private static final String CONSOLE_ADMIN_ROLE = "CONSOLE_ADMIN";
	private static final String OCID_USER_PREFIX = "ocid1.user.";
}
