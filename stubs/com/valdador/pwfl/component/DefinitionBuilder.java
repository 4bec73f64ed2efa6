// Stand-in of the host platform's API: what its definition builders share, recording id, names and parameters.
package com.valdador.pwfl.component;

import com.valdador.pwfl.core.type.Types;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
public abstract class DefinitionBuilder<B extends DefinitionBuilder<B>> {
	private String id;
	private String name;
	private String description;
	private final List<Parameter> parameters = new ArrayList<>();

	public B id(String id) {
		this.id = id;
		return self();
	}

	public B name(String name) {
		this.name = name;
		return self();
	}

	public B description(String description) {
		this.description = description;
		return self();
	}

	public Parameter parameter() {
		return new Parameter();
	}

	@SuppressWarnings("unchecked")
	protected B self() {
		return (B) this;
	}

	@Getter
	public class Parameter {
		private String id;
		private String name;
		private String description;
		private Types type;
		private Object defaultValue;
		private boolean optional;

		public Parameter id(String id) {
			this.id = id;
			return this;
		}

		public Parameter name(String name) {
			this.name = name;
			return this;
		}

		public Parameter description(String description) {
			this.description = description;
			return this;
		}

		public Parameter type(Types type) {
			this.type = type;
			return this;
		}

		public Parameter defaultValue(Object defaultValue) {
			this.defaultValue = defaultValue;
			return this;
		}

		public Parameter optional() {
			this.optional = true;
			return this;
		}

		public B create() {
			parameters.add(this);
			return self();
		}
	}
}
