package oracle.dbtools.dbapi.openservicebroker;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of a provisioning request.
 */
public class CreateUserRequest {
	public String user;

	public String password;

	/** Never null: absent or null gives an empty list. */
	@JsonSetter(nulls = Nulls.AS_EMPTY)
	public List<String> grants = new ArrayList<>();

	@JsonProperty("url_mapping_type")
	public String urlMappingType;

	@JsonProperty("url_mapping_pattern")
	public String urlMappingPattern;

	@JsonProperty("auto_rest_auth")
	public boolean autoRESTAuth;
}
