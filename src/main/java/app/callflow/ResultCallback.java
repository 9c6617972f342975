package app.callflow;

	public interface ResultCallback {
		public void onDone();
		
		public void onMessage(String msg);
	}
