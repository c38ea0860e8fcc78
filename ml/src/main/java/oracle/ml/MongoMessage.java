/*
 * Defines a fixed catalogue of MongoMessage constants, each pairing a numeric code with the shared
 * MONGO prefix and the oracle.ml.Messages resource bundle for the Message base class to work with.
 * Every constant is built during class initialization through one of two private create factories,
 * which forward to the private constructor. Static fields initialize in textual order, so the
 * bundle is loaded before the first constant is made. The three protected accessors return either
 * class-wide or per-instance values: the bundle and the prefix are the same for every constant,
 * while the expected prefix is null except on EX_BAD_COMMAND. Codes are grouped by name prefix but
 * are not listed in ascending numeric order.
 */
package oracle.ml;

import java.util.ResourceBundle;

import oracle.json.common.Message;

/**
 * Defines the predefined Oracle MONGO messages.
 *
 * This class is derived from {@link Message} and provides the values for
 * the {@code MONGO} prefix.
 *
 */
public final class MongoMessage extends Message {

  /**
   * The constructor is private and the class is final, so instances come only from the create
   * factories below, and callers work with the public static constants. The number is passed on
   * unchanged, and expectedPrefix may be null.
   */
  private MongoMessage(int n, String expectedPrefix) {
    // Java requires this call to come first; it hands the numeric code up to Message, for example
    // 3000 for RR_COLL_NOT_EXIST.
    super(n);
    // This assignment runs only after super(n) returns. Any base-class constructor logic that
    // called getExpectedPrefix would still see null at that point.
    this.expectedPrefix = expectedPrefix;
  }

  /**
   * Factory for the common case, which leaves the expected prefix null. Every constant except
   * EX_BAD_COMMAND is built this way; for example, create(1301) yields EX_SQL_ERROR with number
   * 1301 and no expected prefix.
   */
  private static MongoMessage create(int n) {
    return new MongoMessage(n, null);
  }

  /**
   * Factory that also records an expected prefix. In this class it is called once, for
   * EX_BAD_COMMAND with 59 and CommandNotFound, and the string is stored as given without any
   * check.
   */
  private static MongoMessage create(int n, String expectedPrefix) {
    return new MongoMessage(n, expectedPrefix);
  }
  
  /**
   * Base name passed to ResourceBundle.getBundle. Because it is a compile-time constant string,
   * its value is available even before class initialization reaches this line.
   */
  private static final String bundleName = "oracle.ml.Messages";
  /**
   * The bundle is loaded once when the class initializes, using the default locale and this
   * class's loader. It is declared above every constant, and static initializers run top to
   * bottom, so MESSAGES is already non-null when the first constant is constructed; moving it
   * below them would leave it null during their construction. If no bundle with this base name
   * exists, getBundle throws MissingResourceException, which fails class initialization, and then
   * no constant of this class can be used.
   */
  private static final ResourceBundle MESSAGES =
    ResourceBundle.getBundle(bundleName);

  /**
   * Gets the {@code ResourceBundle} for the messages.
   *
   * @return the {@code ResourceBundle} for the messages
   */
  @Override
  protected ResourceBundle getBundle() {
    // Returns the one shared bundle, so all constants resolve their text from the same lookup
    // whatever their number. The locale is fixed at class initialization and does not follow later
    // changes to the default locale.
    return MESSAGES;
  }

  /**
   * Set once by the constructor. It holds CommandNotFound for EX_BAD_COMMAND and null for every
   * other constant in this class.
   */
  String expectedPrefix;
  
  /**
   * Gets the expected prefix for the message.
   *
   * @return the expected prefix
   */
  @Override
  protected String getExpectedPrefix() {
    // Returns the per-instance value rather than a class-wide one. Callers therefore get null for
    // nearly every constant and must allow for a null result.
    return expectedPrefix;
  }

  /**
   * Gets the prefix for the message.
   *
   * @return the prefix
   */
  protected String getPrefix() {
    // Class-wide prefix: the same literal for every constant, independent of the number and of
    // expectedPrefix. For example, EX_BAD_COMMAND and RR_COLL_NOT_EXIST both report MONGO here.
    return "MONGO";
  }


  /**
   * unknown command error
   */
  public static final MongoMessage EX_BAD_COMMAND =
    create(59, "CommandNotFound");

  /**
   * EX_ codes occupy 1301 to 1310, with 1304 not assigned here. Unlike EX_BAD_COMMAND above, these
   * constants carry no expected prefix.
   */
  public static final MongoMessage EX_SQL_ERROR = create(1301);
  public static final MongoMessage EX_NO_DATABASE = create(1302);
  public static final MongoMessage EX_NO_COLLECTION = create(1303);
  public static final MongoMessage EX_BAD_REQUEST = create(1305);
  public static final MongoMessage EX_NO_CONNECTION = create(1306);
  public static final MongoMessage EX_INTERNAL = create(1307);
  public static final MongoMessage EX_BAD_CONFIG = create(1308);
  public static final MongoMessage EX_HTTPS_REQUIRED = create(1309);
  public static final MongoMessage EX_BAD_DB_VERSION = create(1310);
  /**
   * RR_ codes run consecutively from 3000 up to 3100 at RR_NO_DEFAULT_BUCKET, one number per line.
   * A constant's position in this run therefore gives its code: RR_NOT_IMPLEMENTED is sixth from
   * 3000, giving 3005.
   */
  public static final MongoMessage RR_COLL_NOT_EXIST = create(3000);
  public static final MongoMessage RR_KEY_NOT_FOUND = create(3001);
  public static final MongoMessage RR_NOT_FOUND = create(3002);
  public static final MongoMessage RR_READ_ONLY = create(3003);
  public static final MongoMessage RR_DOC_NOT_DELETED = create(3004);
  public static final MongoMessage RR_NOT_IMPLEMENTED = create(3005);
  public static final MongoMessage RR_CURSOR_NOT_FOUND = create(3006);
  public static final MongoMessage RR_CURSOR_INCOMPLETE = create(3007);
  public static final MongoMessage RR_OPERATION_FAILED = create(3008);
  public static final MongoMessage RR_INVALID_UPDATE = create(3009);
  public static final MongoMessage RR_INVALID_INDEX_SPEC = create(3010);
  public static final MongoMessage RR_MISSING_ARGUMENT = create(3011);
  public static final MongoMessage RR_INVALID_ARGUMENT = create(3012);
  public static final MongoMessage RR_MISSING_VALUE = create(3013);
  public static final MongoMessage RR_INVALID_REQUEST = create(3014);
  public static final MongoMessage RR_INVALID_VALUE = create(3015);
  public static final MongoMessage RR_INVALID_TYPE = create(3016);
  public static final MongoMessage RR_ARG_COMBINATION = create(3017);
  public static final MongoMessage RR_INDEX_NO_MATCH = create(3018);
  public static final MongoMessage RR_INVALID_FIELD = create(3019);
  public static final MongoMessage RR_EMPTY_ARGUMENT = create(3020);
  public static final MongoMessage RR_ARG_MISMATCH = create(3021);
  public static final MongoMessage RR_NO_BINARY_FORMAT = create(3022);
  public static final MongoMessage RR_NOT_SUPPORT_OPTION = create(3023);
  public static final MongoMessage RR_DUPLICATE_COLL = create(3024);
  public static final MongoMessage RR_INVALID_SUBTYPE = create(3025);
  public static final MongoMessage RR_COMMOND_DISABLED = create(3026);
  public static final MongoMessage RR_CON_LIMIT_EXCEEDED = create(3027);
  public static final MongoMessage RR_CON_RATE_EXCEEDED = create(3028);
  public static final MongoMessage RR_REQ_RATE_EXCEEDED = create(3029);
  public static final MongoMessage RR_MODIFY_ID = create(3030);
  public static final MongoMessage RR_INTERNAL_ERROR = create(3031);
  public static final MongoMessage RR_NOT_LOADBALANCED = create(3032);
  public static final MongoMessage RR_BSON_ERROR = create(3033);
  public static final MongoMessage RR_DB_UNAVAILABLE = create(3034);
  public static final MongoMessage RR_INVALID_QUERY = create(3035);
  public static final MongoMessage RR_TRANSACTION_ERROR = create(3036);
  public static final MongoMessage RR_UNSUPPORTED_OPTION = create(3037);
  public static final MongoMessage RR_UNSUPPORTED_OPER = create(3038);
  public static final MongoMessage RR_UNSUPPORTED_UPSERT = create(3039);  
  public static final MongoMessage RR_INVALID_SORT_DIR = create(3040);
  public static final MongoMessage RR_INVALID_HINT_IN_DB = create(3041);  
  public static final MongoMessage RR_UNSUPPORTED_GROUP = create(3042);  
  public static final MongoMessage RR_BAD_COLL_NAME = create(3043);
  public static final MongoMessage RR_EMPTY_COLL_NAME = create(3044);
  public static final MongoMessage RR_PROJECT_CONFLICT = create(3045);
  public static final MongoMessage RR_BAD_NEWROOT = create(3046);
  public static final MongoMessage RR_UNSUPP_PATHEXPR = create(3047);
  public static final MongoMessage RR_NOT_OBJECT = create(3048);
  public static final MongoMessage RR_VAR_NOT_SUPPORTED = create(3049);
  public static final MongoMessage RR_DB_UNAVAILABLE2 = create(3050);
  public static final MongoMessage RR_LOGIN_FAILED = create(3051);
  public static final MongoMessage RR_NOT_AUTHORIZED = create(3052);
  public static final MongoMessage RR_NOT_LOGGED_IN = create(3053);
  public static final MongoMessage RR_USER_EXISTS = create(3054);
  public static final MongoMessage RR_USER_NOT_FOUND = create(3055);
  public static final MongoMessage RR_DATABASE_CHANGED = create(3056);
  public static final MongoMessage RR_SCHEMA_UNAVAILABLE = create(3057);
  public static final MongoMessage RR_UNSUPPORTED_IDX_ARRAY_STEP = create(3058);
  public static final MongoMessage RR_UNSUPPORTED_IDX_OPT = create(3059);
  public static final MongoMessage RR_INVALID_AGGR_STAGE = create(3060);
  public static final MongoMessage RR_BAD_COUNT = create(3061);
  /**
   * These four numbered variants take consecutive codes 3062 to 3065. Each is a distinct instance
   * with its own number, even though the names share a stem.
   */
  public static final MongoMessage RR_BAD_TYPE1 = create(3062);
  public static final MongoMessage RR_BAD_TYPE2 = create(3063);
  public static final MongoMessage RR_BAD_TYPE3 = create(3064);
  public static final MongoMessage RR_BAD_TYPE4 = create(3065);
  public static final MongoMessage RR_NO_ID_IN_GBY = create(3066);
  public static final MongoMessage RR_GBY_FIELD_NOT_OBJ = create(3067);
  public static final MongoMessage RR_GBY_FIELD_NOT_SINGL = create(3068);
  public static final MongoMessage RR_GBY_FIELD_NOT_ACCUM = create(3069);
  public static final MongoMessage RR_GBY_BAD_COUNT = create(3070);
  public static final MongoMessage RR_RESULT_TOO_BIG = create(3071);
  public static final MongoMessage RR_NON_ASCII = create(3072);
  public static final MongoMessage RR_EMPTY_PROJECT = create(3073);
  public static final MongoMessage RR_MIXED_PROJECT = create(3074);
  public static final MongoMessage RR_BAD_UNSET = create(3075);
  public static final MongoMessage RR_BAD_NESTED_PROJECT = create(3076);
  public static final MongoMessage RR_INVALID_REGEX1 = create(3077);
  public static final MongoMessage RR_INVALID_REGEX2 = create(3078);
  public static final MongoMessage RR_DB_INCOMP_AGG_STAGE = create(3079);
  public static final MongoMessage RR_COLL_USED_IN_DOCS = create(3080);
  public static final MongoMessage RR_DOCS_INVALID_EXPR = create(3081);
  public static final MongoMessage RR_INVALID_VERSION = create(3082);
  public static final MongoMessage RR_UNW_FIELD_NOT_STR = create(3083);
  public static final MongoMessage RR_UNW_FIELD_NOT_BOOL = create(3084);
  public static final MongoMessage RR_EMPTY_PIPELINE = create(3085);
  public static final MongoMessage RR_LET_NOT_SUPPORTED = create(3086);
  public static final MongoMessage RR_STAGE_NOT_OBJECT = create(3087);
  public static final MongoMessage RR_INVALID_STAGE = create(3088);
  public static final MongoMessage RR_BIND_NAN = create(3089);
  public static final MongoMessage RR_VIEW_NOT_SUPP = create(3090);
  public static final MongoMessage RR_ARRAY_STEP_SORT = create(3091);
  public static final MongoMessage RR_INVALID_STAGE_OPTION = create(3092);
  public static final MongoMessage RR_PATH_WITH_NULL_CHAR = create(3093);
  public static final MongoMessage RR_INVALID_EXPR_ACCUM = create(3094);
  public static final MongoMessage RR_INVALID_CHAR_IN_NAME = create(3095);
  public static final MongoMessage RR_INVALID_EXPR_USED = create(3096);
  public static final MongoMessage RR_BOUNDARIES_IS_NULL = create(3097);
  public static final MongoMessage RR_BOUNDARIES_SIZE_LESS = create(3098);
  public static final MongoMessage RR_OUTPUT_CONTAIN_ID = create(3099);
  /**
   * Closes the consecutive 3000 to 3100 run; the next constant jumps to 3201, not 3101.
   */
  public static final MongoMessage RR_NO_DEFAULT_BUCKET = create(3100);  
  /**
   * Codes 3201 to 3205 form a short run, after which the list jumps to 3401.
   */
  public static final MongoMessage RR_UNSUPORTED_AGG_OPT = create(3201);  
  public static final MongoMessage RR_UNSUPPORTED_COLL = create(3202);
  public static final MongoMessage RR_UNSUPPORTED_OP_WITH_DIFF_USER = create(3203);
  public static final MongoMessage RR_UNSUPPORTED_DB_NAME = create(3204);
  public static final MongoMessage RR_LET_WITHOUT_PIPELINE = create(3205);
  /**
   * Run from 3401 upward. It continues through 3423, skips 3424 and ends on 3425.
   */
  public static final MongoMessage RR_NO_GROUPBY_FIELD_SET = create(3401);
  public static final MongoMessage RR_BOUNDARIES_MULT_TYPE = create(3402);  
  public static final MongoMessage RR_BOUNDARIES_ASC_ORDER = create(3403);
  public static final MongoMessage RR_INVALID_TOP_BOT_ACUM = create(3404);  
  public static final MongoMessage RR_ACCUM_MISSING_FIELD = create(3405);
  public static final MongoMessage RR_INVALID_SORTBY_VALUE = create(3406);  
  public static final MongoMessage RR_INVALID_GROUPBY_EXPR = create(3407);
  public static final MongoMessage RR_SAMPLE_INVALID_DOC = create(3408);  
  public static final MongoMessage RR_SAMPLE_INVALID_NUM = create(3409);
  public static final MongoMessage RR_INVALID_PROBABILITY = create(3410);  
  public static final MongoMessage RR_INVALID_DEFAULT_VAL = create(3411);
  public static final MongoMessage RR_INVALID_OUTPUT_NAME = create(3412);  
  public static final MongoMessage RR_EMPTY_PATH_EXPR = create(3413);
  public static final MongoMessage RR_INVALID_SORTBY_KEY = create(3414);
  public static final MongoMessage RR_INVALID_SCALE_TYPE = create(3415);
  public static final MongoMessage RR_INVALID_SCALE_VALUE = create(3416);
  public static final MongoMessage RR_COLL_NOT_FOUND = create(3417);
  public static final MongoMessage RR_NOT_SUP_STAGE_COLLST = create(3418);
  public static final MongoMessage RR_INVALID_ANALYZE_TAB = create(3419);
  public static final MongoMessage RR_SAMPLE_NO_ANALIZE = create(3420);
  public static final MongoMessage RR_INVALID_ACCUM_INPUT = create(3421);
  public static final MongoMessage RR_PROJ_PATH_EMPTY = create(3422);  
  public static final MongoMessage RR_DOT_IN_END_PATH_EXP = create(3423); 
  public static final MongoMessage RR_INV_TOP_BOT_N_ACC = create(3425);
  /**
   * Numbering returns here to 3101, below codes already declared above, so textual order is not
   * numeric order. Before choosing a number for a new constant, search the whole class rather than
   * only the neighbouring lines. From here the run goes consecutively to 3139.
   */
  public static final MongoMessage RR_INVALID_REST_URL = create(3101);
  public static final MongoMessage RR_INVALID_REST_METHOD = create(3102);
  public static final MongoMessage RR_INVALID_REST_BODY = create(3103);
  public static final MongoMessage RR_INVALID_REST_MSG = create(3104);
  public static final MongoMessage RR_INVALID_REST_ARG = create(3105);
  public static final MongoMessage RR_MIXED_BINDS = create(3106);
  public static final MongoMessage RR_BAD_BIND_NAME = create(3107);
  public static final MongoMessage RR_INVALID_BIND_INDEX = create(3108);
  public static final MongoMessage RR_BIND_TYPE_NOT_SUPP = create(3109);
  public static final MongoMessage RR_BIND_MISMATCH = create(3110);
  public static final MongoMessage RR_MISSING_DATATYPE = create(3111);
  public static final MongoMessage RR_UNSUPPORTED_COLUMN = create(3112);
  public static final MongoMessage RR_UNSUPPORTED_DIALECT = create(3113);
  public static final MongoMessage RR_UNSUPPORTED_FORMAT = create(3114);
  public static final MongoMessage RR_BAD_BATCH = create(3115);
  public static final MongoMessage RR_BAD_BATCH_NO_ARR = create(3116);
  public static final MongoMessage RR_BAD_BIND_TYPE = create(3117);
  public static final MongoMessage RR_MIXED_BINDS2 = create(3118);
  public static final MongoMessage RR_INVALID_INDEX = create(3119);
  public static final MongoMessage RR_OPERATION_TIMEOUT = create(3120);
  public static final MongoMessage RR_INDEX_CREATE_FAILED = create(3121);
  public static final MongoMessage RR_INDEX_ALL_FAILED = create(3122);
  public static final MongoMessage RR_INVALID_VAR_NAME = create(3123);
  public static final MongoMessage RR_IDX_TTL_COMPOSITE = create(3124);
  public static final MongoMessage RR_IDX_TTL_PRIVILEGE = create(3125);
  public static final MongoMessage RR_IDX_TTL_ID_FIELD = create(3126);
  public static final MongoMessage RR_INDEX_NOT_FOUND = create(3127);
  public static final MongoMessage RR_INVALID_PATH = create(3128);
  public static final MongoMessage RR_INVALID_IDENTIFIER = create(3129);
  public static final MongoMessage RR_INVALID_STG_LOOKUP = create(3130);
  public static final MongoMessage RR_MISSING_FIELD_STAGE = create(3131);
  public static final MongoMessage RR_INVALID_STAGE_VIEW = create(3132);
  public static final MongoMessage RR_COLL_NAME_IN_VIEW = create(3133);
  public static final MongoMessage RR_VIEW_NOT_SUPPORTED = create(3134);
  public static final MongoMessage RR_MISSING_VIEW_ON = create(3135);
  public static final MongoMessage RR_CIRCULAR_DEP_IN_VIEW = create(3136);  
  public static final MongoMessage RR_FACET_EMPTY_OBJECT = create(3137);
  public static final MongoMessage RR_INVALID_REGEX_OPTION = create(3138);  
  public static final MongoMessage RR_OPTION_NOT_SUPPORTED = create(3139);  

  /* MERGE */
  public static final MongoMessage RR_INVALID_MERGE_MODES = create(3140);  
  /**
   * Continues the 31xx run after 3140. Code 3144 is not assigned, so two lines down the numbering
   * resumes at 3145.
   */
  public static final MongoMessage RR_NO_MERGE_COLL_FOUND = create(3141);  
  public static final MongoMessage RR_INVALID_MERGE_COLL = create(3142);
  public static final MongoMessage RR_MERRGE_ON_NOT_SUPP = create(3143);
  public static final MongoMessage RR_INVALID_IND_STATS = create(3145);
  public static final MongoMessage RR_STAGE_FIELD_CONFLICT = create(3146);
  public static final MongoMessage RR_INVALID_VECTOR = create(3147);
  public static final MongoMessage RR_INVALID_VECTOR_COLL = create(3148);
  public static final MongoMessage RR_INVALID_SERVER_VER = create(3149);
  public static final MongoMessage RR_INVALID_AGG_HINT = create(3150);
  /**
   * Code 3151 is not assigned; codes resume here at 3152 and run consecutively to 3163.
   */
  public static final MongoMessage RR_INVALID_DROP_IDX = create(3152);
  public static final MongoMessage RR_BAD_COLL_VERSION = create(3153);
  public static final MongoMessage RR_NONEMPTY_FIELD = create(3154);
  public static final MongoMessage RR_INDEX_EXISTS = create(3155);
  public static final MongoMessage RR_INVALID_BSONSIZE = create(3156);
  public static final MongoMessage RR_INVALID_STAGE_PARAM = create(3157);
  public static final MongoMessage RR_INVALID_MERGE_INTO = create(3158);
  public static final MongoMessage RR_NOT_LAST_STAGE = create(3159);
  public static final MongoMessage RR_INVALID_BITWISE = create(3160);  
  public static final MongoMessage RR_INVALID_JSON_COLUMN = create(3161);  
  public static final MongoMessage RR_PATH_RESOLVES_TO_INVALID_TYPE = create(3162);  
  /**
   * This constant has an EX_ name but a code inside the 31xx RR run. The name prefix has no effect
   * on behaviour, since every constant gets the same getPrefix and getBundle results.
   */
  public static final MongoMessage EX_UPSERT_DOLLAR_EXPR = create(3163);
  /**
   * Code 3164 is not assigned, and this constant takes the last code of the 31xx run, 3165.
   */
  public static final MongoMessage RR_UNSUPPORTED_FIND_PROJ = create(3165);

  /* help */
  public static final MongoMessage HLP_NO_DOCUMENTATION = create(3300);
  /**
   * Help codes start at 3300 and stop at 3352, split into groups by blank lines. The gaps inside
   * this run are 3303 and 3335 through 3341.
   */
  public static final MongoMessage HLP_NOT_IMPLEMENTED = create(3301);
  public static final MongoMessage HLP_NOOP_COMMAND = create(3302);

  /**
   * Code 3303 is skipped, so this group starts at 3304.
   */
  public static final MongoMessage HLP_COUNT = create(3304);
  public static final MongoMessage HLP_DISTINCT = create(3305);

  public static final MongoMessage HLP_WHATSMYURI = create(3306);
  public static final MongoMessage HLP_BUILDINFO = create(3307);
  public static final MongoMessage HLP_HOSTINFO = create(3308);
  public static final MongoMessage HLP_PING = create(3309);
  public static final MongoMessage HLP_ISMASTER = create(3310);
  public static final MongoMessage HLP_CONNECTIONSTATUS = create(3311);
  public static final MongoMessage HLP_SERVERSTATUS = create(3312);
  public static final MongoMessage HLP_LISTCOMMANDS = create(3313);
  public static final MongoMessage HLP_GETLASTERROR = create(3314);
  public static final MongoMessage HLP_RESETERROR = create(3315);

  /**
   * Follows 3315 directly. The blank line above separates groups visually and does not affect the
   * numbering.
   */
  public static final MongoMessage HLP_CREATE = create(3316);
  public static final MongoMessage HLP_DROP = create(3317);
  public static final MongoMessage HLP_LISTCOLLECTIONS = create(3318);
  public static final MongoMessage HLP_LISTDATABASES = create(3319);
  public static final MongoMessage HLP_LISTINDEXES = create(3320);
  public static final MongoMessage HLP_COLLSTATS = create(3321);

  public static final MongoMessage HLP_DBSTATS = create(3322);
  public static final MongoMessage HLP_DATASIZE = create(3323);
  public static final MongoMessage HLP_CREATEINDEXES = create(3324);
  public static final MongoMessage HLP_DROPINDEXES = create(3325);

  public static final MongoMessage HLP_GETMORE = create(3326);
  public static final MongoMessage HLP_KILLCURSORS = create(3327);
  public static final MongoMessage HLP_INSERT = create(3328);
  public static final MongoMessage HLP_UPDATE = create(3329);
  public static final MongoMessage HLP_DELETE = create(3330);
  public static final MongoMessage HLP_FIND = create(3331);
  public static final MongoMessage HLP_FINDANDMODIFY = create(3332);
  public static final MongoMessage HLP_LOGOUT = create(3333);

  /**
   * Last help code before the gap; the next group resumes at 3342.
   */
  public static final MongoMessage HLP_INTERNAL = create(3334);

  /**
   * Runs consecutively from 3342 to the end of the help group at 3352.
   */
  public static final MongoMessage HLP_DROPDATABASE = create(3342);
  public static final MongoMessage HLP_HELLO = create(3343);
  public static final MongoMessage HLP_VALIDATE = create(3344);
  public static final MongoMessage HLP_EXPLAIN = create(3345);
  public static final MongoMessage HLP_ABORTTRANSACTION = create(3346);
  public static final MongoMessage HLP_COMMITTRANSACTION = create(3347);
  public static final MongoMessage HLP_IDX_LENGTH_TOO_LONG = create(3348);
  public static final MongoMessage HLP_CREATESEARCHINDEXES = create(3349);
  public static final MongoMessage HLP_DROPSEARCHINDEXES = create(3350);
  public static final MongoMessage HLP_COLLMOD = create(3351);
  public static final MongoMessage HLP_RENAMECOLLECTION = create(3352);

  /* Pushdown */
  public static final MongoMessage PSH_STAGE_NOT_SUPPORT = create(4000);
  /**
   * Pushdown codes run consecutively from 4000 through 4020 with no gaps.
   */
  public static final MongoMessage PSH_ACCUM_NOT_SUPPORT = create(4001);
  public static final MongoMessage PSH_ACCUM_NOT_SUPPORT2 = create(4002);
  public static final MongoMessage PSH_BAD_QUOT_ID = create(4003);
  public static final MongoMessage PSH_BAD_OUT2 = create(4004);
  public static final MongoMessage PSH_BAD_OUT3 = create(4005);
  public static final MongoMessage PSH_BAD_OUT4 = create(4006);
  public static final MongoMessage PSH_OP_NOT_SUPPORT = create(4007);
  public static final MongoMessage PSH_EXPR_NOT_SUPPORT = create(4008);
  public static final MongoMessage PSH_OP_FIELD_NOT_SUPPORT = create(4009);
  public static final MongoMessage PSH_OP_FIELD_MISSING = create(4010);
  public static final MongoMessage PSH_OP_INVALID_ARGS = create(4011);
  public static final MongoMessage PSH_STAGE_FIELD_NOT_SUPPORT = create(4012);
  public static final MongoMessage PSH_BAD_EXPR = create(4013);
  public static final MongoMessage PSH_OP_NON_ARRAY_INPUT = create(4014);
  public static final MongoMessage PSH_NON_OBJECT_INPUT = create(4015);
  public static final MongoMessage PSH_DOLLAR_SQL_19c = create(4016);
  public static final MongoMessage PSH_OP_NON_STRING_INPUT = create(4017);
  public static final MongoMessage PSH_OP_NON_DATE_INPUT = create(4018);
  public static final MongoMessage PSH_EMPTY_ARRAY_INPUT = create(4019);
  public static final MongoMessage PSH_REFERENCE_FLD = create(4020);

  /**
   * Codes from 4500 run consecutively through 4562 with no gaps, but the names mix RR_, WARN_,
   * COMMAND_ and PSH_ prefixes. Those prefixes are naming only: every one of these is a
   * MongoMessage with the MONGO prefix and a null expected prefix.
   */
  public static final MongoMessage RR_UNSUPPORTED_IDX_DROP = create(4500);
  public static final MongoMessage RR_UNSUPPORTED_WILDCARD_IDX = create(4501);
  public static final MongoMessage RR_WRONG_IDX_SPEC_VALUE = create(4502);
  public static final MongoMessage RR_WRONG_IDX_NAME_TYPE = create(4503);
  public static final MongoMessage RR_UNSUPPORTED_IDX_TYPE = create(4504);
  public static final MongoMessage RR_UNSUPPORTED_TEXT_IDX_TYPE = create(4505);
  public static final MongoMessage RR_UNSUPPORTED_TEXT_MV_IDX_TYPE = create(4506);
  public static final MongoMessage RR_NUMERIC_VALUE_OUT_OF_RANGE = create(4507);
  public static final MongoMessage RR_INVALID_DATE_VALUE = create(4508);
  public static final MongoMessage RR_UNSUPPORTED_DECIMAL128_VALUE = create(4509);
  public static final MongoMessage RR_UNSUPPORTED_COLLECTION_TYPE = create(4510);
  public static final MongoMessage RR_INVALID_BSON_CONVERTION = create(4511);
  public static final MongoMessage RR_INVALID_BSON_TYPE = create(4512);
  public static final MongoMessage RR_CURSOR_INVALID_ACCESS = create(4513);
  public static final MongoMessage RR_CURSOR_PERMISSION = create(4514);
  public static final MongoMessage RR_INVALID_ID_TYPE = create(4515);
  public static final MongoMessage RR_INVALID_ARR_OPERATOR = create(4516);
  public static final MongoMessage RR_NESTED_DOLLAR_ARR_OP = create(4517);
  public static final MongoMessage RR_INVALID_FIELD_NAME_START = create(4518);
  public static final MongoMessage RR_INVALID_FIELD_NAME_END = create(4519);  
  public static final MongoMessage RR_MISSING_ARR_FILT_IN_PATH = create(4520);
  public static final MongoMessage RR_MAX_ROW_EXCEEDED = create(4521);
  public static final MongoMessage RR_MAX_ROW_EXCEEDED_UPD = create(4522);
  public static final MongoMessage RR_NOT_FIRST_STAGE_IN_PIPELINE = create(4523);
  /**
   * Despite its WARN_ name, this constant is built exactly like the error constants around it,
   * with code 4524.
   */
  public static final MongoMessage WARN_PROPERTY_NOT_SUPP = create(4524);
  public static final MongoMessage COMMAND_NOT_SUPP = create(4525);
  public static final MongoMessage RR_MULTI_VECTOR_INDEXES = create(4526);
  public static final MongoMessage RR_INVALID_FIELD_VALUE = create(4527);
  public static final MongoMessage RR_INVALID_FIELD_SIMILARITY = create(4528);
  public static final MongoMessage RR_MULTI_SIMILARITY_UNSUPPORTED = create(4529);
  public static final MongoMessage RR_UNSUPPORTED_VECT_TYPE = create(4530);
  /**
   * PSH_ names reappear here for codes 4531 to 4541, continuing the 45xx numbering rather than the
   * 40xx pushdown run.
   */
  public static final MongoMessage PSH_VALUE_NOT_SUPPORTED = create(4531);
  public static final MongoMessage PSH_INVALID_ARG = create(4532);
  public static final MongoMessage PSH_INVALID_INPUT = create(4533);
  public static final MongoMessage PSH_INVALID_LENGTH = create(4534);
  public static final MongoMessage PSH_INVALID_STRING_CONVERSION = create(4535);
  public static final MongoMessage PSH_FORMAT_NOT_SPECIFIED_TO_BINDATA = create(4536);
  public static final MongoMessage PSH_FORMAT_NOT_SPECIFIED_FROM_BINDATA = create(4537);
  public static final MongoMessage PSH_INVALID_FORMAT_BINDATA_CONVERSION = create(4538);
  public static final MongoMessage PSH_INVALID_FORMAT = create(4539);
  public static final MongoMessage PSH_SUBTYPE_CONSTRAINT = create(4540);
  public static final MongoMessage PSH_INVALID_SUBTYPE = create(4541);
  public static final MongoMessage RR_FIRST_STAGE = create(4542);
  public static final MongoMessage RR_CHANGE_STREAM_NOT_SUPP = create(4543);
  public static final MongoMessage RR_COLL_MOD_SUP_ONE = create(4544);
  public static final MongoMessage RR_INCOMPAT_CHANGESTREAM = create(4545);
  public static final MongoMessage RR_CHANGESTREAM_NOT_ENABLED = create(4546);
  public static final MongoMessage RR_DOLLARSQL_NO_BATCH = create(4547);
  public static final MongoMessage RR_CHANGESTREAM_MISSING_ID = create(4548);
  public static final MongoMessage RR_CHANGESTREAM_RETENTION_BAD = create(4549);
  public static final MongoMessage RR_CHANGESTREAM_RETENTION_BAD2 = create(4550);
  public static final MongoMessage RR_INVALID_OPTION = create(4551);
  public static final MongoMessage RR_CHANGESTREAM_START_AFTER_BAD = create(4552);
  public static final MongoMessage RR_CHANGESTREAM_RESUME_INVALID = create(4553);
  public static final MongoMessage RR_CHANGESTREAM_BAD_TOKEN = create(4554);
  public static final MongoMessage RR_CHANGESTREAM_IMAGE_NOT_AVAIL = create(4555);  
  public static final MongoMessage PSH_OUT_WITH_DIFF_USER_AND_NON_NATIVE = create(4556);  
  public static final MongoMessage RR_INVALID_COUNT_OPTION = create(4557);
  public static final MongoMessage RR_INVALID_LET_VAR_NAME = create(4558);
  public static final MongoMessage RR_UNSUPPORTED_DOUBLE_VALUE = create(4559);
  public static final MongoMessage RR_TYPE_REQUIRES_STRING_OR_INT = create(4560);
  public static final MongoMessage RR_TYPE_VALUE_NOT_SUPPORTED = create(4561);
  /**
   * Highest code of the 45xx run, 4562.
   */
  public static final MongoMessage RR_N_EXPRESSION_NOT_AN_INTEGER = create(4562);



  /* Json schema */
  public static final MongoMessage JSCHEMA_UNSUPPORTED_TYPE = create(5000);
  /**
   * JSON schema codes start at 5000 and run consecutively. Codes 5000 through 5002 are the highest
   * numbers in the class.
   */
  public static final MongoMessage JSCHEMA_INVALID_ARRAY_TYPE = create(5001);
  /**
   * Last constant in both textual and numeric order. It is created with create(int), so its
   * expected prefix is null, like every other constant except EX_BAD_COMMAND.
   */
  public static final MongoMessage JSCHEMA_INVALID_NATIVE = create(5002);  
}
