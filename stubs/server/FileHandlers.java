// Server stand-in (not part of the app): uploads (FileUploader); the files come back by GET /files/KEY.
package server;

/** upload.do: a multipart file part (any field name) is kept; NormalBean fileurl {original, thumbnail}. */
public class FileHandlers implements StandInServer.Area {
	@Override
	public void register(StandInServer server) {
		final State state = server.state;
		server.url("mobile/file/upload.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				Request.Upload upload = r.file();
				if (upload == null || upload.data.length == 0) {
					return Json.fail("没有上传文件");
				}
				String[] urls = state.storeUpload(upload);
				return Json.ok().with("fileurl", new Json().with("original", urls[0]).with("thumbnail", urls[1]));
			}
		});
	}
}
