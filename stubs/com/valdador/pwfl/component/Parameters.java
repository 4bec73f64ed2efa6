// Stand-in of the host platform's API: the values of a component's parameters, by parameter id.
package com.valdador.pwfl.component;

import java.util.Map;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class Parameters {
	private final Map<String, Object> values;

	public Object get(String id) {
		return values.get(id);
	}
}
