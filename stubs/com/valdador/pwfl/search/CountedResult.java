// Stand-in of the host platform's API: one page of search results with the total count.
package com.valdador.pwfl.search;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class CountedResult<T> {
	private int total;
	private List<T> data;
}
