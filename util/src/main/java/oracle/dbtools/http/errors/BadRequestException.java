package oracle.dbtools.http.errors;

/** 400: the message is the reason's text. */
public class BadRequestException extends HttpErrorException {
    private static final long serialVersionUID = 1L;

    public BadRequestException(Reason reason) {
        super(400, reason.message(), null, reason, null);
    }
}
