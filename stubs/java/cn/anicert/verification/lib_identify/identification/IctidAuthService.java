// Stand-in for the CTID control's IctidAuthService (cn.anicert, served by no registry): the
// request types of the identity calls.
package cn.anicert.verification.lib_identify.identification;

public interface IctidAuthService {

    class ApplyData {
        public final int validDate;
        public final String orgId;
        public final String appId;

        public ApplyData(int validDate, String orgId, String appId) {
            this.validDate = validDate;
            this.orgId = orgId;
            this.appId = appId;
        }
    }

    class ReqCodeData {
        public final String ctid;
        public final String orgId;
        public final String appId;

        public ReqCodeData(String ctid, String orgId, String appId) {
            this.ctid = ctid;
            this.orgId = orgId;
            this.appId = appId;
        }
    }

    class IdCardData {
        public final String ctid;
        public final String orgId;
        public final String appId;
        public final int type;

        public IdCardData(String ctid, String orgId, String appId) {
            this(ctid, orgId, appId, 0);
        }

        public IdCardData(String ctid, String orgId, String appId, int type) {
            this.ctid = ctid;
            this.orgId = orgId;
            this.appId = appId;
            this.type = type;
        }
    }
}
