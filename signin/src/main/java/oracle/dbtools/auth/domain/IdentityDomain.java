package oracle.dbtools.auth.domain;

/**
 * The domain of identities in which sessions are created.
 */
public class IdentityDomain {
}
