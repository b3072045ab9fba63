/*
 * Runs the search-then-details flow of SearchWithInfoRequest with the isbns string as the term and
 * the search type fixed to GENERAL, reporting itself as ISBNS_RECORDS_REQUEST.
 */
package request;

import callback3.ResponseCallback;

public class IsbnsRecordsRequest extends SearchWithInfoRequest {
  public IsbnsRecordsRequest(ResponseCallback sender, String isbns, String itemType, String languageFilter, String pubYear, String pubYearEnd, String libraryFilter) {
    super(sender, isbns, itemType, "GENERAL", languageFilter, pubYear, pubYearEnd, libraryFilter);
  }

  @Override
  public RequestType getType() {
    return RequestType.ISBNS_RECORDS_REQUEST;
  }
}
