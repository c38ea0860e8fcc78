package oracle.dbtools.signin;

import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.spi.JsonProvider;
import jakarta.json.stream.JsonParsingException;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * This class provides the cloud identity information for an ORDS Enabled
 * Database in Oracle Cloud Infrastructure (OCI). The information is used
 * when verifying OCI authentication tokens.
 * <p>
 * The <tt>CloudIdentity</tt> object contains information supplied from the
 * <tt>CLOUD_IDENTITY</tt> column of the Oracle Database data dictionary view
 * <tt>V$PDBS</tt>. The <tt>CLOUD_IDENTITY</tt> column provides several pieces
 * of information about the cloud database in JSON format, similar to the
 * following:
 * <p>
 *
 * <pre>
 * {
 *   "DATABASE_NAME": "ADB17",
 *   "REGION": "us-phoenix-1",
 *   "TENANT_OCID": "ocid1.tenancy.oc1..aaaabbbbcccc1234556678",
 *   "DATABASE_OCID": "ocid1.autonomousdatabase.oc1.phx.xyzzya1b1c1d1",
 *   "COMPARTMENT_OCID": "ocid1.compartment.oc1..xyzzyaaaabbbbcccc1234556678",
 *   "OUTBOUND_IP_ADDRESS": [
 *     "203.0.113.7"
 *   ]
 * }
 * </pre>
 *
 * <p>
 * If the <tt>CLOUD_IDENTITY</tt> column can not be read, or its value can not
 * be parsed, all properties are left unset.
 */

@Provides
public class CloudIdentity {

	/**
	 * Get the database name from the <tt>DATABASE_NAME</tt> field sourced from the
	 * <tt>CLOUD_IDENTITY</tt> column of the <tt>V$PDBS</tt> table, or
	 * <code>null</code> if not specified.
	 *
	 * @return database name, or <code>null</code> if not specified
	 */
	public String databaseName() {
		return databaseName;
	}

	/**
	 * Get the region name from the <tt>REGION</tt> field sourced from the
	 * <tt>CLOUD_IDENTITY</tt> column of the <tt>V$PDBS</tt> table, or
	 * <code>null</code> if not specified.
	 *
	 * @return region name, or <code>null</code> if not specified
	 */
	public String region() {
		return region;
	}

	/**
	 * Get the tenant <i>OCID</i> from the <tt>TENANT_OCID</tt> field sourced from
	 * the <tt>CLOUD_IDENTITY</tt> column of the <tt>V$PDBS</tt> table, or
	 * <code>null</code> if not specified.
	 *
	 * @return tenant OCID, or <code>null</code> if not specified
	 */
	public String tenantOCID() {
		return tenantOCID;
	}

	/**
	 * Get the OCI <i>OCID</i> for the Autonomous Database from the
	 * <tt>DATABASE_OCID</tt> field sourced from the <tt>CLOUD_IDENTITY</tt> column of
	 * the <tt>V$PDBS</tt> table, or <code>null</code> if not specified.
	 *
	 * @return database OCID, or <code>null</code> if not specified
	 */
	public String databaseOCID() {
		return databaseOCID;
	}

	/**
	 * Get the OCI <i>compartment OCID</i> from the <tt>COMPARTMENT_OCID</tt> field
	 * sourced from the <tt>CLOUD_IDENTITY</tt> column of the <tt>V$PDBS</tt> table,
	 * or <code>null</code> if not specified.
	 *
	 * @return compartment OCID, or <code>null</code> if not specified
	 */
	public String compartmentOCID() {
		return compartmentOCID;
	}

	/**
	 * Get the IP addresses from the <tt>OUTBOUND_IP_ADDRESS</tt> field sourced from
	 * the <tt>CLOUD_IDENTITY</tt> column of the <tt>V$PDBS</tt> table, or an empty
	 * array if not specified.
	 *
	 * @return IP addresses, or an empty array if not specified
	 */
	public String[] outboundIPAddress() {
		// Returns the held array itself, not a copy; it is never null.
		return outboundIPAddress;
	}

	/**
	 * Read the <tt>CLOUD_IDENTITY</tt> column for the connected database instance
	 * to initialize the Cloud Identity for the database.
	 *
	 * @param connection the connected connection
	 * @param log        logging
	 */
	@Inject
	CloudIdentity(@Named("ords") Connection connection, Log log) {
		// A failed query yields "{}", which parses to an empty object, so every property stays
		// unset and isAvailable() returns false.
		this(cloudIdentity(connection, log), log);
	}

	/**
	 * Get the complete cloud identity information as a JSON-formatted
	 * {@link String}.
	 *
	 * @param connection database connection
	 * @param log        the log for tracing
	 *
	 * @return cloud identity as JSON-formatted {@link String}, or <code>{}</code>
	 *         if it could not be obtained
	 *
	 */
	static String cloudIdentity(Connection connection, Log log) {
		// Stays null when the query returns no rows or the column value is SQL NULL; both cases
		// end up as "{}".
		String cloudIdentity = null;
		try (Statement statement = connection.createStatement();
				ResultSet result = statement.executeQuery(CLOUD_IDENTITY_STMT)) {
			// Only the first row is read. The statement has no filter, so any further rows from
			// V$PDBS are ignored.
			if (result.next()) {
				cloudIdentity = result.getString(CLOUD_IDENTITY);
			}
		} catch (SQLException e) {
			// The failure is logged at fine level and not rethrown, so construction always
			// completes, but without identity values.
			log.fine("Unable to obtain Cloud Identity for an ORDS Enabled connection - SQLException: " + e.getMessage());
			log.fine(e);
		}
		// Never returns null, so the parsing constructor always receives a readable JSON text.
		return cloudIdentity == null ? "{}" : cloudIdentity;
	}

	/**
	 * @param cloudIdentity the JSON-formatted cloud identity
	 * @param log           logging
	 */
	CloudIdentity(String cloudIdentity, Log log) {
		// Values are collected in locals and assigned to the final fields once at the end, so the
		// catch block can reset them all together.
		String databaseName = null;
		String region = null;
		String tenantOCID = null;
		String databaseOCID = null;
		String compartmentOCID = null;
		String[] outboundIPAddress = new String[0];
		try (JsonReader cloudIdentityReader = JsonProvider.provider()
				.createReader(new StringReader(cloudIdentity))) {
			JsonObject cloudIdentityNode = cloudIdentityReader.readObject();
			// getString throws for a JSON null value, so an explicit null is treated the same as
			// an absent key.
			if (cloudIdentityNode.containsKey(DATABASE_NAME) && !cloudIdentityNode.isNull(DATABASE_NAME)) {
				databaseName = cloudIdentityNode.getString(DATABASE_NAME);
			}
			if (cloudIdentityNode.containsKey(REGION) && !cloudIdentityNode.isNull(REGION)) {
				region = cloudIdentityNode.getString(REGION);
			}
			if (cloudIdentityNode.containsKey(TENANT_OCID) && !cloudIdentityNode.isNull(TENANT_OCID)) {
				tenantOCID = cloudIdentityNode.getString(TENANT_OCID);
			}
			if (cloudIdentityNode.containsKey(DATABASE_OCID) && !cloudIdentityNode.isNull(DATABASE_OCID)) {
				databaseOCID = cloudIdentityNode.getString(DATABASE_OCID);
			}
			if (cloudIdentityNode.containsKey(COMPARTMENT_OCID) && !cloudIdentityNode.isNull(COMPARTMENT_OCID)) {
				compartmentOCID = cloudIdentityNode.getString(COMPARTMENT_OCID);
			}
			if (cloudIdentityNode.containsKey(OUTBOUND_IP_ADDRESS) && !cloudIdentityNode.isNull(OUTBOUND_IP_ADDRESS)) {
				JsonArray addressArray = cloudIdentityNode.getJsonArray(OUTBOUND_IP_ADDRESS);
				// The array is sized to the JSON array, so an empty JSON array gives a zero-length
				// result.
				outboundIPAddress = new String[addressArray.size()];
				for (int i = 0; i < addressArray.size(); i++) {
					outboundIPAddress[i] = addressArray.getString(i);
				}
			}
		} catch (JsonParsingException e) {
			log.info("CloudIdentity JSON can not be parsed. Is it a valid JSON structure?");
			log.info(e);
			// Resetting every value keeps the rule that a parse failure leaves all properties
			// unset.
			databaseName = null;
			region = null;
			tenantOCID = null;
			databaseOCID = null;
			compartmentOCID = null;
			outboundIPAddress = new String[0];
		}
		this.databaseName = databaseName;
		this.region = region;
		this.tenantOCID = tenantOCID;
		this.databaseOCID = databaseOCID;
		this.compartmentOCID = compartmentOCID;
		this.outboundIPAddress = outboundIPAddress;
	}

	/**
	 * @return <code>true</code> if the instance identifies cloud database cloud
	 *         identity information; <code>false</code> otherwise
	 */
	public boolean isAvailable() {
		// Only database name, database OCID and tenant OCID count. Region, compartment and
		// addresses alone do not make the identity available.
		return (this.databaseName != null || this.databaseOCID != null || this.tenantOCID != null);
	}

	private final String databaseName;
	private final String region;
	private final String tenantOCID;
	private final String databaseOCID;
	private final String compartmentOCID;
	private final String[] outboundIPAddress;

	/**
	 * The query has no WHERE clause; cloudIdentity(...) relies on taking the first row.
	 */
	private static final String CLOUD_IDENTITY_STMT = "SELECT cloud_identity FROM v$pdbs";
	private static final String CLOUD_IDENTITY = "cloud_identity";

	private static final String DATABASE_NAME = "DATABASE_NAME";
	private static final String REGION = "REGION";
	private static final String OUTBOUND_IP_ADDRESS = "OUTBOUND_IP_ADDRESS";
	private static final String TENANT_OCID = "TENANT_OCID";
	private static final String DATABASE_OCID = "DATABASE_OCID";
	private static final String COMPARTMENT_OCID = "COMPARTMENT_OCID";

}
