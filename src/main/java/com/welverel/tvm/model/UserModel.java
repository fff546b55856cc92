package com.welverel.tvm.model;

public class UserModel extends BaseModel {
	private User data;
	public User getData() {
		return data;
	}
	public void setData(User data) {
		this.data = data;
	}

	public static class User {
		private String uuid;
		private String nickname;
		private String headpic;
		public String getUuid() {
			return uuid;
		}
		public void setUuid(String uuid) {
			this.uuid = uuid;
		}
		public String getNickname() {
			return nickname;
		}
		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
		public String getHeadpic() {
			return headpic;
		}
		public void setHeadpic(String headpic) {
			this.headpic = headpic;
		}
	}
}
