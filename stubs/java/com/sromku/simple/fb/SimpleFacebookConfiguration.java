// Stand-in for Simple Facebook's configuration (not on the registry): the app id, namespace and
// permissions the sign-in asks with.
package com.sromku.simple.fb;

public final class SimpleFacebookConfiguration {

	final String appId;
	final String namespace;
	final Permission[] permissions;

	private SimpleFacebookConfiguration(Builder builder) {
		this.appId = builder.appId;
		this.namespace = builder.namespace;
		this.permissions = builder.permissions;
	}

	public static class Builder {

		private String appId;
		private String namespace;
		private Permission[] permissions = new Permission[0];

		public Builder setAppId(String appId) {
			this.appId = appId;
			return this;
		}

		public Builder setNamespace(String namespace) {
			this.namespace = namespace;
			return this;
		}

		public Builder setPermissions(Permission[] permissions) {
			this.permissions = permissions;
			return this;
		}

		public SimpleFacebookConfiguration build() {
			return new SimpleFacebookConfiguration(this);
		}
	}
}
